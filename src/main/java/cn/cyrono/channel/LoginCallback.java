/*
 * Reports one login outcome: cancellation, error text, or user details whose boxed Boolean and
 * Integer fields may be null.
 */
package cn.cyrono.channel;

public interface LoginCallback {
    void onCannel();

    void onErr(String msg);

    void onOK(String userId, String userName, Boolean isMale, Integer age, Object extra);
}
