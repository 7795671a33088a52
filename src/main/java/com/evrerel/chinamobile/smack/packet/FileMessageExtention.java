/*
 * Builds the XML payload for a file message. Each constructor appends named child elements into
 * one buffer, with text escaped, and toXML wraps that buffer in an "x" element under the
 * extension's namespace. The image constructor adds width and height. The other public constructor
 * adds duration. Both first chain to the private constructor for the five common fields, so the
 * children always appear in a fixed order.
 */
package com.evrerel.chinamobile.smack.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 文件消息节点：接收方以 DefaultPacketExtension 按子节点名读取
 * (fileName, fileType, fileLength, original_link, middle_link, width, height, duration)
 */
public class FileMessageExtention implements PacketExtension {

    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "jabber:x:fileMessageExtention";

    /**
     * Accumulates the escaped child elements; filled only during construction and read by toXML.
     */
    private StringBuilder fields = new StringBuilder();

    /** 图片 */
    public FileMessageExtention(String fileName, int fileType, long fileLength, String originalLink,
            String middleLink, int width, int height) {
        // The common fields go first, so width and height always follow middle_link in the output.
        this(fileName, fileType, fileLength, originalLink, middleLink);
        add("width", width);
        add("height", height);
    }

    /** 语音、文件、小视频 */
    public FileMessageExtention(String fileName, int fileType, long fileLength, String originalLink,
            String middleLink, int duration) {
        // The single duration child follows the five common fields.
        this(fileName, fileType, fileLength, originalLink, middleLink);
        add("duration", duration);
    }

    private FileMessageExtention(String fileName, int fileType, long fileLength, String originalLink,
            String middleLink) {
        add("fileName", fileName);
        add("fileType", fileType);
        add("fileLength", fileLength);
        add("original_link", originalLink);
        add("middle_link", middleLink);
    }

    /**
     * A null value adds no element at all, so a null link is simply missing rather than empty;
     * primitives are boxed and are never null.
     */
    private void add(String name, Object value) {
        if (value != null) {
            // "&" is replaced first so the entities added after it are not escaped twice: "a<b&c"
            // becomes "a&lt;b&amp;c".
            String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            fields.append("<").append(name).append(">").append(text).append("</").append(name).append(">");
        }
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
    public String toXML() {
        // The buffer is appended as is, so the output is the wrapper element with every stored
        // child inside it.
        return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">" + fields + "</" + ELEMENT_NAME + ">";
    }
}
