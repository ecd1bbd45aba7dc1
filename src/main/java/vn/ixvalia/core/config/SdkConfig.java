package vn.ixvalia.core.config;

public class SdkConfig {
    /** The game's name, the title of a notification that names no game. */
    public static String GAME = "Game";

    /** The SDK server's base URL, ending in "/"; the system property mcsdk.server.url sets it. */
    public static String BASE_URL = System.getProperty("mcsdk.server.url", "http://127.0.0.1:8080/");
}
