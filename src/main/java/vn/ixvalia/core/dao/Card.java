/*
 * A card type from the server's list: type is what PaymentActivity sends as "type" in a recharge,
 * and name is the spinner's label.
 */
package vn.ixvalia.core.dao;

/** A scratch card type that the server accepts. */
public class Card {
    private String type;
    private String name;
    private String icon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
