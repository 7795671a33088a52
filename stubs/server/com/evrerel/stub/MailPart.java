/*
 * Stand-in for the mail side of the app's back end and for the mail providers' servers. The mail
 * servers are real: GreenMail (SMTP, POP3 and IMAP) on free ports of 127.0.0.1, with the mailboxes and
 * the first mails of seed/mail.json. The HTTP request "queryemailconf" answers, for a mail domain of
 * seed/mail.json, which of them the app receives from (POP3 or IMAP) and where they listen. The back end
 * mails a forgotten password's code through the SMTP server.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.util.Base64;
import java.util.Comparator;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MailPart implements StubServer.Part {

    private static GreenMail mail;

    /** Starts the mail servers once, with the seed's mailboxes and mails. */
    static synchronized void startMailServer(StubServer server) throws Exception {
        if (mail != null) {
            return;
        }
        String host = "127.0.0.1";
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, host, ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, host, ServerSetup.PROTOCOL_POP3).dynamicPort(),
                new ServerSetup(0, host, ServerSetup.PROTOCOL_IMAP).dynamicPort() });
        mail.start();
        JSONObject seed = server.data("mail");
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            mail.setUser(a.getString("email"), a.getString("email"), a.getString("password"));
        }
        Session session = Session.getInstance(new Properties());
        for (Object o : seed.getJSONArray("mails")) {
            JSONObject m = (JSONObject) o;
            MimeMessage msg = new MimeMessage(session);
            InternetAddress from = new InternetAddress(m.getString("from"));
            msg.setFrom(new InternetAddress(from.getAddress(), from.getPersonal(), "UTF-8"));
            msg.setRecipients(Message.RecipientType.TO, m.getString("to"));
            msg.setSubject(m.getString("subject"), "UTF-8");
            msg.setSentDate(new java.util.Date());
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(m.getString("body"), "UTF-8");
            multipart.addBodyPart(text);
            JSONArray attachments = m.getJSONArray("attachments");
            for (int i = 0; attachments != null && i < attachments.size(); i++) {
                JSONObject a = attachments.getJSONObject(i);
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(
                        Base64.getDecoder().decode(a.getString("base64")), a.getString("type"))));
                part.setFileName(a.getString("name"));
                multipart.addBodyPart(part);
            }
            msg.setContent(multipart);
            msg.saveChanges();
            mail.getUserManager().getUserByEmail(m.getString("to")).deliver(msg);
        }
    }

    @Override
    public boolean handle(StubServer.Request request, StubServer server) throws IOException {
        if (!"queryemailconf".equals(request.name)) {
            return false;
        }
        String type = server.data("mail").getJSONObject("domains").getString(request.param("domain"));
        JSONObject result = new JSONObject();
        if (type == null) {
            result.put("status", 0);
            result.put("msg", "unknown mail domain");
        } else {
            JSONObject data = new JSONObject();
            data.put("receive_type", type);
            data.put("receive_host", "127.0.0.1");
            data.put("receive_port", "imap".equals(type) ? mail.getImap().getPort() : mail.getPop3().getPort());
            data.put("receive_use_ssl", false);
            data.put("smtp_host", "127.0.0.1");
            data.put("smtp_port", mail.getSmtp().getPort());
            data.put("smtp_use_ssl", false);
            result.put("status", 1);
            result.put("data", data);
        }
        request.json(result);
        return true;
    }

    /** A mail of the back end (a forgotten password's code) to an address, handed to the SMTP server as a sender's server does. */
    static void send(String to, String subject, String text) throws MessagingException {
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        MimeMessage msg = new MimeMessage(Session.getInstance(smtp));
        msg.setFrom(new InternetAddress("service@example.com"));
        msg.setRecipients(Message.RecipientType.TO, to);
        msg.setSubject(subject, "UTF-8");
        msg.setSentDate(new java.util.Date());
        msg.setText(text, "UTF-8");
        Transport.send(msg);
    }

    /** The messages the mail servers took in, in the order they came (GreenMail lists them mailbox by mailbox), for a check of what the app sent. */
    public static MimeMessage[] received() {
        return mail.getManagers().getImapHostManager().getAllMessages().stream()
                .sorted(Comparator.comparing(StoredMessage::getReceivedDate)).map(StoredMessage::getMimeMessage).toArray(MimeMessage[]::new);
    }
}
