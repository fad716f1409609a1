package com.lorvino.comm.listener;

/**
 * Types: 1 no ad or request error (paras[0] is the code), 2 ad shown, 4 closed, 5 clicked.
 */
public class ADEvent {

    private final int type;
    private final Object[] paras;

    public ADEvent(int type) {
        this(type, null);
    }

    public ADEvent(int type, Object[] paras) {
        this.type = type;
        this.paras = paras;
    }

    public int getType() {
        return type;
    }

    public Object[] getParas() {
        return paras;
    }
}
