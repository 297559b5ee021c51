package app.game.session;

/**
 * The activated and logged-in user: activation sets loginType, userId and token; login sets
 * openId and loginState.
 */
public class UserSession {
    private static UserSession instance;

    public String loginType = "";
    public String userId = "";
    public String token = "";
    public String openId = "";
    public String loginState = "";

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
