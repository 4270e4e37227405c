package co.s12e.one.utils;

/**
 * Decodes the "msgbody" of an incoming chat message. ChatService sends the body as it is, so the
 * body arrives as plain text and is returned unchanged.
 */
public class MessageBodyDecoder {

    public static String decode(String body, String senderId) {
        return body;
    }
}
