// Stand-in for the filter of the same name in the chat SDK's own build of Smack, which is not
// published: it accepts a packet that carries a delivery receipt (element and namespace as given)
// for the packet id it was made with. Smack 4.0.7's DeliveryReceipt extension holds the id.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class DeliveryReceiptFilter implements PacketFilter {

    private final String element;
    private final String namespace;
    private final String packetId;

    public DeliveryReceiptFilter(String element, String namespace, String packetId) {
        this.element = element;
        this.namespace = namespace;
        this.packetId = packetId;
    }

    @Override
    public boolean accept(Packet packet) {
        PacketExtension extension = packet.getExtension(element, namespace);
        return extension instanceof DeliveryReceipt && packetId != null
                && packetId.equals(((DeliveryReceipt) extension).getId());
    }
}
