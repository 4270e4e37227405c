/*
 * Holds one share log entry in five final fields: an id, a Type, an owner, a creation time and a
 * receiver list. Type converts between integer codes and constants, and equals and hashCode use
 * the same five fields so that equal entries hash alike.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

import java.util.List;

public class ShareLog {
    public enum Type {
        Migrated(0),
        TextChat(1),
        VoiceChat(2),
        TextContent(101),
        ImageContent(102),
        LinkContent(103),
        PollContent(104);

        int value;
        Type(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Linear lookup by code. Any code outside the seven listed, such as 3 or 100, throws
         * Error, which a catch of Exception does not intercept.
         */
        public static Type fromInt(int v) {
            if (v == Migrated.intValue()) {
                return Migrated;
            } else if (v == TextChat.intValue()) {
                return TextChat;
            } else if (v == VoiceChat.intValue()) {
                return VoiceChat;
            } else if (v == TextContent.intValue()) {
                return TextContent;
            } else if (v == ImageContent.intValue()) {
                return ImageContent;
            } else if (v == LinkContent.intValue()) {
                return LinkContent;
            } else if (v == PollContent.intValue()) {
                return PollContent;
            }
            throw new Error("UNKNOWN ShareLog type " + v);
        }
    }

    public final long id;
    public final Type type;
    public final String owner;
    public final long createAt;
    public final List<String> receivers;

    public ShareLog(long id, Type type, String owner, long createAt, List<String> receivers) {
        this.id = id;
        this.type = type;
        this.owner = owner;
        this.createAt = createAt;
        this.receivers = receivers;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = true;
        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so an instance of a subclass never equals a ShareLog.
        if (obj == null || getClass() != obj.getClass()) {
            equals = false;
        } else {
            final ShareLog other = (ShareLog)obj;
            equals = other.id == id &&
                    other.type == type &&
                    ObjectEquality.areEqual(other.owner, owner) &&
                    other.createAt == createAt &&
                    ObjectEquality.areEqual(other.receivers, receivers);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low halves. For id 0x100000001 both
        // halves are 1, so the start value is 0.
        int result = (int) (id ^ (id >>> 32));
        // Enum hashCode is identity-based, so this hash can differ between process runs and should
        // not be persisted.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (int) (createAt ^ (createAt >>> 32));
        result = 31 * result + (receivers != null ? receivers.hashCode() : 0);
        return result;
    }
}
