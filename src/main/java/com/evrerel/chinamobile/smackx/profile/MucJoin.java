/*
 * Models a room-join notice: an "x" element holding at most one self-closing item whose data is
 * carried in attributes. The attributes are jid, affiliation and the previous affiliation. toXML
 * writes the item's non-null attributes in a fixed order. The nested Provider finds the item start
 * tag and hands it to parseItem, which reads the attributes without moving the parser. The result
 * is attached to the MucJoin returned once the closing "x" tag is seen.
 */
package com.evrerel.chinamobile.smackx.profile;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class MucJoin implements PacketExtension {

    public static final String NAMESPACE = "http://jabber.org/protocol/muc#joinroom";
    public static final String ELEMENT_NAME = "x";

    private Item item;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
        // With no item set, the output is just an empty "x" element.
        if (item != null) {
            buf.append("<item");
            // Each attribute is written only when non-null, always in the order jid, affiliation,
            // oldaffiliation. Values are escaped so quotes cannot break the attribute.
            if (item.getJid() != null) {
                buf.append(" jid=\"").append(StringUtils.escapeForXML(item.getJid())).append("\"");
            }
            if (item.getAffiliation() != null) {
                buf.append(" affiliation=\"").append(StringUtils.escapeForXML(item.getAffiliation())).append("\"");
            }
            if (item.getOldAffiliation() != null) {
                buf.append(" oldaffiliation=\"").append(StringUtils.escapeForXML(item.getOldAffiliation())).append("\"");
            }
            // The item is self-closing; it carries no child content.
            buf.append("/>");
        }
        buf.append("</").append(ELEMENT_NAME).append(">");
        return buf.toString();
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            boolean done = false;
            MucJoin packet = new MucJoin();
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // If several item elements appear, each replaces the previous one, so only the
                    // last is kept.
                    if (elementName.equals("item")) {
                        // parseItem reads attributes only and does not advance the parser. The
                        // next call to next() returns the item's end tag, which is ignored because
                        // its name is not "x".
                        Item item = parseItem(parser);
                        packet.setItem(item);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(ELEMENT_NAME)) {
                        done = true;
                    }
                }
            }
            return packet;
        }

    }

    /**
     * Requires the parser to sit on an item start tag. The empty namespace selects unprefixed
     * attributes. Per the XmlPullParser contract, an absent attribute yields null, so the matching
     * field stays null.
     */
    private static Item parseItem(final XmlPullParser parser) throws Exception {
        Item item = new Item();
        item.setJid(parser.getAttributeValue("", "jid"));
        item.setOldAffiliation(parser.getAttributeValue("", "oldaffiliation"));
        item.setAffiliation(parser.getAttributeValue("", "affiliation"));
        return item;
    }

    /**
     * A plain holder. Each property may be null, and toXML then omits that attribute.
     */
    public static class Item {

        private String affiliation;

        private String oldaffiliation;

        private String jid;

        public String getAffiliation() {
            return affiliation;
        }

        public String getOldAffiliation() {
            return oldaffiliation;
        }

        public String getJid() {
            return jid;
        }

        public void setAffiliation(String affiliation) {
            this.affiliation = affiliation;
        }

        public void setOldAffiliation(String oldaffiliation) {
            this.oldaffiliation = oldaffiliation;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }
    }
}
