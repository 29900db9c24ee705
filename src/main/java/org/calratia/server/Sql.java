/*
 * SQL for the local "message" table, used with rawQuery or execSQL and positional ? arguments.
 */
package org.calratia.server;

public class Sql {
    public static final String UPDATE_READ = "update message set read = 1 where msgid=? and userid = ?";
    public static final String UPDATE_MESSAGE_TIME = "update message set time = ? where msgid = ?";

    /**
     * Gives one summary row per message type for a user, newest msgid first.
     */
    public static String QUERY_MSG_SUMMARY = "SELECT type,content,time, name,avatar,msgid,userid"
            + " from (select type,content,time, name,avatar,msgid,userid from message where userid =? order by msgid asc) group by type"
            + " order by msgid desc";

    public static String QUERY_MSG_ONE = "SELECT * from message where type = ? and userid = ? order by msgid asc";

}
