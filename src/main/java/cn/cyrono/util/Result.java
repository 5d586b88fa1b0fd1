/*
 * Plain holder for a response with an int code, a message, a payload of any type and a redirect
 * target. Fields start as 0 or null and are reached only through the getters and setters.
 */
package cn.cyrono.util;

public class Result {
    private int code;
    private String msg;
    /**
     * The payload is untyped, so callers must cast it to the type they expect.
     */
    private Object data;
    private String redirect;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }
}
