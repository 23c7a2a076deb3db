/*
 * Mutable holder for a user's token, name, phone and email plus an enabled flag, each with a plain
 * getter and setter and no checks on the values stored.
 */
package app.model;

public class UserSession {
    private String token; //token
    private String userName; //用户名
    private String phone; //手机号
    private String email; //邮箱
    /**
     * A new session starts enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {

        return userName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
