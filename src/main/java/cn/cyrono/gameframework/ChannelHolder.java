/*
 * Process-wide static slot for the channel string, null until setChannel runs; IAppBase fills it
 * at startup.
 */
package cn.cyrono.gameframework;

public class ChannelHolder {
    private static String channel;

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        ChannelHolder.channel = channel;
    }
}
