package vn.ixvalia.core.dao;

/** A notification pushed to the game; its type is the notificationId it was started with. */
public class MCNotification {
    private String game;
    private String content;
    private int type;
    private long timeStamp;

    public MCNotification(String content, int type, long timeStamp) {
        this(null, content, type, timeStamp);
    }

    public MCNotification(String game, String content, int type, long timeStamp) {
        this.game = game;
        this.content = content;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    public String getGame() {
        return game;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
