package h.comm.protocol;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.ByteString;

/**
 * Hands the ad server's answer on: a 2xx body to onComplete; a failure, or any other status with
 * its body, to onError with the message and code (-1 where there is no status).
 */
public class ResponseEngine implements Callback {

    public interface OnResponseListener {

        void onError(ByteString body, String message, int code);

        void onComplete(ByteString body, String message);
    }

    private final OnResponseListener mListener;

    public ResponseEngine(OnResponseListener listener) {
        mListener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mListener.onError(null, e.getMessage(), -1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ByteString body;
        try {
            body = response.body().source().readByteString();
        } finally {
            response.close();
        }
        if (response.isSuccessful()) {
            mListener.onComplete(body, response.message());
        } else {
            mListener.onError(body, response.message(), response.code());
        }
    }
}
