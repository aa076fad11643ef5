package app.permissions;

/** Request codes of the app's runtime permission requests. */
public final class PermissionCodes {
    public static final int CAMERA = 96;
    public static final int STORAGE = 97;
    public static final int LOCATION = 98;

    private PermissionCodes() {
    }
}
