/*
 * A value object that holds a message type, a long return code, an int parameter, two string
 * parameters and an untyped payload. EventManager delivers it to its listeners. Fields are set
 * only through the constructors, and many getters are extra names that return the same field.
 */
package com.galmeto.kkcommon.event;

public class AppMessage {
    private int messageType;
    private long returnCode;
    private int intLParam;
    private String strHParam;
    private String strLParam;
    private Object data;

    /**
     * A field-by-field copy in which data is the same object reference as in other, so changes to
     * that payload show in both messages.
     */
    public AppMessage(AppMessage other) {
        this.messageType = other.messageType;
        this.returnCode = other.returnCode;
        this.intLParam = other.intLParam;
        this.strHParam = other.strHParam;
        this.strLParam = other.strLParam;
        this.data = other.data;
    }

    public Object getData() {
        return data;
    }

    public int getIntLParam() {
        return intLParam;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getReturnCode() {
        return returnCode;
    }


    public String getStrHParam() {
        return strHParam;
    }

    public String getStrLParam() {
        return strLParam;
    }

    @Override
    public String toString() {
        return "AppMessage [mMessageType=" + messageType + ", rc=" + returnCode + ", miLParam=" + intLParam +
                ", mstrHParam=" + strHParam + ", mstrLParam=" + strLParam + ", mData=" + data + flag + "]";
    }

    private boolean flag;

    /**
     * The remaining fields keep their defaults: 0 for the return code and int parameter, and null
     * for the strings and data.
     */
    public AppMessage(int messageType) {
        this.messageType = messageType;
    }

    /**
     * The arguments fill the fields in declaration order, with nLParam going to intLParam.
     */
    public AppMessage(int nMsgType,
                      long nReturnCode,
                      int nLParam,
                      String nStrHParam,
                      String nStrLParam,
                      Object nData) {
        this.messageType = nMsgType;

        this.returnCode = nReturnCode;

        this.intLParam = nLParam;
        this.strHParam = nStrHParam;
        this.strLParam = nStrLParam;

        this.data = nData;
    }

    // The names the screens read the fields under.

    public int getType() {
        return messageType;
    }

    public int getCode() {
        // getCode returns the message type and not the return code, which is read through getRc,
        // getResult or getResultCode.
        return messageType;
    }

    public long getResult() {
        return returnCode;
    }

    public long getResultCode() {
        return returnCode;
    }

    public long getRc() {
        return returnCode;
    }

    /**
     * getArg and getAction both return intLParam.
     */
    public int getArg() {
        return intLParam;
    }

    public int getAction() {
        return intLParam;
    }

    /**
     * getMessage and getDataKey both return strHParam, while getName returns strLParam.
     */
    public String getMessage() {
        return strHParam;
    }

    public String getDataKey() {
        return strHParam;
    }

    public String getName() {
        return strLParam;
    }

    public Object getObject() {
        return data;
    }
}
