package vn.ixvalia.core.dao;

/**
 * The signed-in user, as the server's "data" gives it; the SDK keeps it under "LOGIN" in
 * ComplexPreferences.
 */
public class UserResponse {
    private String userid;
    private String username;
    private String firstname;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }
}
