package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Message;
import com.caltabex.pharmatool.DAL.Objects.MessageRecipient;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.activities.MessageFilterOptions;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Static data-access helpers for messages; the list loaders return rows for the current employee,
 * either as recipient or as sender.
 */
public class MessageDAL {

    /**
     * Counts messages addressed to the current employee with no ReadDate; any exception is
     * recorded to Crashlytics and 0 is returned.
     */
    public static long getUnreadCount() {
        long size = 0;

        try {
            SQLiteDatabase db = DBAdapter.getDatabase();
            size = DatabaseUtils.queryNumEntries(db, "Message inner join MessageRecipient ON MessageId = FK_MessageId", "ReadDate is null AND FK_RecipientId = ?", new String[]{Globals.currentEmployeeId});
            // The database is closed after the count; on an exception this close is skipped.
            DBAdapter.getInstance().close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            size = 0;
        }
        return size;
    }

    /**
     * True only if a MessageRecipient row for the current employee and this message still has a
     * null ReadDate; with no recipient row it returns false.
     */
    public static boolean isUnread(Message msg) {
        MessageRecipient rec = (MessageRecipient) new MessageRecipient().loadByQuery("FK_RecipientId = ? AND FK_MessageId = ? AND ReadDate IS NULL", new Object[]{Globals.currentEmployeeId, msg.MessageId}).first();
        return rec != null;
    }

    /**
     * Returns the sender's FullName, or null when no SystemUser matches; the cursor is not closed
     * here.
     */
    public static String GetSenderName(Message msg) {

        // FKSenderId is appended as text, so a null sender produces "UserID = null", which matches
        // no row and returns null.
        String sql = "SELECT FullName from SystemUser WHERE UserID =   " + msg.FKSenderId;
        SQLiteDatabase db = DBAdapter.getDatabase();
        Cursor c = db.rawQuery(sql, null);
        String senderName = null;
        if (c.getCount() == 0) {
            return senderName;
        }
        c.moveToFirst();
        senderName = c.getString(0);


        return senderName;

    }

    /**
     * Builds the inbox query for the current employee from the filter options. readStatus is 0 for
     * all, 1 for read, 2 for unread; any other value applies no read filter.
     */
    public static ArrayList<Message> loadMessages(MessageFilterOptions filterOptions) {

        String sql = "SELECT * From Message " +
                "INNER JOIN MessageRecipient on MessageRecipient.FK_MessageId = Message.MessageId " +
                "where MessageRecipient.FK_RecipientId=" + Globals.currentEmployeeId;
        // user-typed filter text is passed as bound arguments
        ArrayList<String> args = new ArrayList<>();

        switch (filterOptions.readStatus) {
            case 0:
                break;
            case 1:
                sql += " And MessageRecipient.ReadDate IS NOT NULL";
                break;
            case 2:
                sql += " And MessageRecipient.ReadDate IS NULL";
                break;
            default:
                break;
        }
        // The date bounds compare calendar days only, so both ends are inclusive; for example,
        // from 2024-03-01 to 2024-03-01 keeps every message sent that day.
        if (filterOptions.sentDateFrom != null) {
            sql += " AND date(DateSent) >= date('" + DateUtil.formatDBDate(filterOptions.sentDateFrom) + "')";
        }
        if (filterOptions.sentDateTo != null) {
            sql += " AND date(DateSent) <= date('" + DateUtil.formatDBDate(filterOptions.sentDateTo) + "')";
        }
        // Body and subject are matched as substrings via LIKE '%text%'; an empty string still adds
        // the clause and matches every non-null value.
        if (filterOptions.body != null) {
            sql += " AND Body like ?";
            args.add("%" + filterOptions.body + "%");
        }
        if (filterOptions.subject != null) {
            sql += " AND Subject like ?";
            args.add("%" + filterOptions.subject + "%");
        }
        // A user of -1 selects messages with no sender, which are shown as "System" further down.
        if (filterOptions.user != null) {
            if (filterOptions.user == -1) {
                sql += " AND FK_SenderId IS NULL";
            } else {
                sql += " AND FK_SenderId = " + filterOptions.user;
            }
        }

        // sortBy 0 sorts by date, 1 by employee name, 2 by subject; direction 1 is ascending and
        // anything else descending. Name and subject sorts break ties by newest first. Any other
        // sortBy leaves the order unspecified.
        switch (filterOptions.sortBy) {
            case 0:
                sql += " ORDER BY DateSent ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                break;
            case 1:
                sql += " ORDER BY EmployeeName ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                sql += " ,DateSent DESC ";
                break;

            case 2:
                sql += " ORDER BY Subject ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                sql += " ,DateSent DESC ";
                break;

            default:
                break;
        }

        // The argument array must line up with the '?' placeholders in the order they were
        // appended, body before subject.
        SmartList<Message> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(sql, args.toArray(new String[0])), Message.class);
        Log.i("Messages", sql);
        for (Message message : list) {
            // Rows with no EmployeeName come from messages without a sender and are labelled
            // "System".
            if (message.EmployeeName == null) {
                message.EmployeeName = "System";
            }
        }

        DBAdapter.getInstance().close();
        return list;
    }

    /**
     * Loads messages sent by Globals.userID. The left join allows filtering by recipient, and
     * DISTINCT collapses the duplicate rows that a message with several recipients would produce.
     */
    public static ArrayList<Message> loadSentMessages(MessageFilterOptions filterOptions) {
        String sql = "SELECT DISTINCT Message.* from Message " +
                "left join MessageRecipient on MessageId = FK_MessageId " +
                " where FK_SenderId =" + Globals.userID;
        // user-typed filter text is passed as bound arguments
        ArrayList<String> args = new ArrayList<>();
        if (filterOptions.sentDateFrom != null) {
            sql += " AND date(DateSent) >= date('" + DateUtil.formatDBDate(filterOptions.sentDateFrom) + "')";
        }
        if (filterOptions.sentDateTo != null) {
            sql += " AND date(DateSent) <= date('" + DateUtil.formatDBDate(filterOptions.sentDateTo) + "')";
        }
        if (filterOptions.body != null) {
            sql += " AND Body like ?";
            args.add("%" + filterOptions.body + "%");
        }
        if (filterOptions.subject != null) {
            sql += " AND Subject like ?";
            args.add("%" + filterOptions.subject + "%");
        }
        // Because the base clause already fixes FK_SenderId, a user filter other than the current
        // user returns nothing, and -1 (no sender) returns nothing as well.
        if (filterOptions.user != null) {
            if (filterOptions.user == -1) {
                sql += " AND FK_SenderId IS NULL";
            } else {
                sql += " AND FK_SenderId = " + filterOptions.user;
            }
        }
        // A toUser of -1 matches messages with no recipient row, which the left join leaves with a
        // null FK_RecipientId.
        if (filterOptions.toUser != null) {
            if (filterOptions.toUser == -1) {
                sql += " AND FK_RecipientId IS NULL";
            } else {
                sql += " AND FK_RecipientId = " + filterOptions.toUser;
            }
        }
        switch (filterOptions.sortBy) {
            case 0:
                sql += " ORDER BY DateSent ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                break;
            case 1:
                sql += " ORDER BY EmployeeName ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                sql += " ,DateSent DESC ";
                break;

            case 2:
                sql += " ORDER BY Subject ";
                switch (filterOptions.sortByDirection) {
                    case 0:
                        sql += "DESC";
                        break;
                    case 1:
                        sql += "ASC";
                        break;
                    default:
                        sql += "DESC";
                        break;
                }
                sql += " ,DateSent DESC ";
                break;

            default:
                break;
        }

        SmartList<Message> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(sql, args.toArray(new String[0])), Message.class);
        Log.i("Messages", sql);
        for (Message message : list) {
            if (message.EmployeeName == null) {
                message.EmployeeName = "System";
            }
        }

        DBAdapter.getInstance().close();

        return list;

    }

    /**
     * Stores a message from the current user with its recipient row, which the back-end delivers;
     * false when either is not saved.
     */
    public static boolean saveMessage(Integer recipientId, String subject, String body) {
        Message message = new Message();
        message.MessageId = UUID.randomUUID();
        message.FKSenderId = SystemUserDAL.getSystemUserID();
        message.EmployeeName = SystemUserDAL.getSystemUserFullName();
        message.Subject = subject;
        message.Body = body;
        message.DateSent = new Date();

        MessageRecipient recipient = new MessageRecipient();
        recipient.MessageRecipientID = UUID.randomUUID().toString();
        recipient.FKMessageId = message.MessageId;
        recipient.FKRecipientId = recipientId;
        return message.save() && recipient.save();
    }
}
