package com.caltabex.pharmatool.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.caltabex.pharmatool.DAL.Objects.Message;
import com.caltabex.pharmatool.DAL.Objects.MessageRecipient;
import com.caltabex.pharmatool.MessagesModule.MessagesActivity;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.PharmaSyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.util.Globals;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Polls for new messages about once a minute until the service is destroyed.
 */
public class MessageService extends IntentService {

    private boolean active = true;

    public MessageService() {
        super(MessageService.class.getSimpleName());
    }

    private void checkForNewMessages(Date lastMessage) {
        List<MessageRecipient> messages = new MessageRecipient().loadByQuery("FK_RecipientId = ?", new Object[]{Globals.currentEmployeeId});

        for (MessageRecipient m : messages) {
            if (m.ReadDate == null && m.DeliverDate != null) {
                // compareTo returning 1 means strictly later than the baseline. Only the first
                // matching unread message triggers a notification, because of the break.
                if (m.DeliverDate.compareTo(lastMessage) == 1) {
                    this.notifyNewMessage(m.FKMessageId);

                    break;
                }
            }
        }
    }

    private void notifyNewMessage(UUID mId) {
        Message m = (Message) new Message().loadByPrimaryKey2(mId);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MessagesActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("messages", getString(R.string.new_message), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "messages");
        }

        Notification n = builder.setContentTitle(getString(R.string.new_message)).setContentText(m != null ? m.Subject : "").
                setContentIntent(pIntent).setSmallIcon(android.R.drawable.ic_popup_reminder).setAutoCancel(true).build();
        // Always uses id 0, so a new notification replaces the previous one.
        notificationManager.notify(0, n);
        sendBroadcast(new Intent("com.caltabex.pharmatool.LandingActivity.UPDATE_UI"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The loop runs until onDestroy clears active. The latest delivery date is read before
        // syncing, so anything the sync brings in compares as newer.
        while (active) {
            try {
                {
                    MessageRecipient message = (MessageRecipient) new MessageRecipient().loadByQuery(null, null, "DeliverDate DESC", "1").first();

                    // With no stored message, the epoch is the baseline, so any delivered message
                    // counts as new.
                    Date latest = message != null ? message.DeliverDate : new Date(0L);

                    String[] arr = new String[]{"Message", "MessageRecipient"};

                    PharmaSyncTask pst = new PharmaSyncTask(null);
                    // The message sync is not meant to move the shared last-sync date.
                    pst.skipDateUpdate = true;
                    pst.execute(false, SyncTask.TaskType.SyncBoth, new String[][]{arr, arr});

                    try {
                        // Blocks until the sync finishes, so the check below sees the synced rows.
                        pst.get();

                        this.checkForNewMessages(latest);

                        Thread.sleep(60000L);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
