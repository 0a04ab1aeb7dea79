package com.dalmedor.yxrcw.jpush;

import java.io.Serializable;

/**
 * Push payload: the target record's id, the message type and whether the user's order is valid.
 */
public class PushMessage implements Serializable {

    private String id;
    private String type;
    private String orderValid;

    public PushMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderValid() {
        return orderValid;
    }

    public void setOrderValid(String orderValid) {
        this.orderValid = orderValid;
    }
}
