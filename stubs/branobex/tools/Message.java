// Stand-in for the branobex host's message (branobex.tools.Message): a message key or text with
// arguments, formatted with java.text.MessageFormat (the stand-in has no message catalogue).
package branobex.tools;

import java.text.MessageFormat;

public class Message {

    private final String key;
    private final Object[] args;

    public Message(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        if (key == null || args == null || args.length == 0)
            return key;
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            texts[i] = args[i] instanceof Throwable ? ((Throwable) args[i]).getMessage() : args[i];
        try {
            return MessageFormat.format(key, texts);
        } catch (IllegalArgumentException e) {
            return key + " " + java.util.Arrays.toString(texts);
        }
    }

    public String getLocalizedMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
