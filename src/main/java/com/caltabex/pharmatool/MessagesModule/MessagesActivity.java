package com.caltabex.pharmatool.MessagesModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.MessageDAL;
import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.Message;
import com.caltabex.pharmatool.DAL.Objects.MessageRecipient;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.activities.MessageFilterOptions;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.AlertUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ListViewUtil;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UserObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The message centre: the inbox and the sent messages of the signed-in employee, filtered and
 * sorted by MessageFilterOptions. Opening an unread message marks it read (ReadDate), which the
 * message sync (MessageService) takes to the server; a new message or a reply is stored as a
 * Message with one MessageRecipient per addressee and sent back at once.
 */
public class MessagesActivity extends SimpleSyncingActivity {

    public static final int FOLDER_INBOX = 0;
    public static final int FOLDER_SENT = 1;

    private int folder = -1;
    private MessageFilterOptions filterOptions = new MessageFilterOptions();
    private ArrayList<Message> messages = new ArrayList<>();
    private MessagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        // fills Globals.userID, which the sent list reads
        SystemUserDAL.getSystemUserID();

        adapter = new MessagesAdapter();
        ListView messagesList = (ListView) findViewById(R.id.lvMessages);
        messagesList.setAdapter(adapter);
        messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(messages.get(position));
            }
        });

        ListView folders = (ListView) findViewById(R.id.lvMessageFolders);
        folders.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        folders.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.messagesSideMenu)));
        folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ListView) parent).setItemChecked(position, true);
                showFolder(position);
            }
        });
        ListViewUtil.clickFirstRow(folders);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (folder != -1)
            refreshList();
    }

    private void showFolder(int newFolder) {
        if (newFolder == folder)
            return;
        folder = newFolder;
        // a sender filter means nothing in the sent folder, where the sender is always the user
        filterOptions.user = null;
        refreshList();
    }

    public void refreshList() {
        messages = folder == FOLDER_SENT ? MessageDAL.loadSentMessages(filterOptions) : MessageDAL.loadMessages(filterOptions);
        adapter.notifyDataSetChanged();
        View list = findViewById(R.id.lvMessages);
        if (messages.isEmpty()) {
            AlertUtil.showEmptyMessage(this, list, getString(R.string.no_messages));
        } else {
            findViewById(R.id.textViewMessage).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the message; an unread inbox message gets its ReadDate now.
     */
    private void openMessage(final Message message) {
        if (folder == FOLDER_INBOX && MessageDAL.isUnread(message)) {
            MessageRecipient recipient = (MessageRecipient) new MessageRecipient().loadByQuery(
                    "FK_RecipientId = ? AND FK_MessageId = ? AND ReadDate IS NULL",
                    new Object[]{Globals.currentEmployeeId, message.MessageId}).first();
            if (recipient != null) {
                recipient.ReadDate = new Date();
                recipient.save();
            }
            refreshList();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message_details, null);
        String from = folder == FOLDER_SENT ? SystemUserDAL.getSystemUserFullName() : message.EmployeeName;
        ((TextView) view.findViewById(R.id.tvMessageFrom)).setText(StringUtil.nullToString(from));
        ((TextView) view.findViewById(R.id.tvMessageDate)).setText(formatDate(message.DateSent));
        ((TextView) view.findViewById(R.id.tvMessageSubject)).setText(StringUtil.nullToString(message.Subject));
        ((TextView) view.findViewById(R.id.tvMessageBody)).setText(StringUtil.nullToString(message.Body));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(R.string.close, null);
        // a system message has no sender to answer
        if (folder == FOLDER_INBOX && message.FKSenderId != null) {
            builder.setPositiveButton(R.string.reply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showCompose(findSenderEmployee(message), "Re: " + StringUtil.nullToString(message.Subject));
                }
            });
        }
        builder.show();
    }

    /**
     * The employee id behind the sender's user id (the synced Employee rows carry UserId); null
     * when the sender is not among them.
     */
    private Integer findSenderEmployee(Message message) {
        Employee sender = EmployeeDAL.getEmployeeUsingUserID(message.FKSenderId);
        return sender == null ? null : sender.EmployeeID;
    }

    /**
     * The people a message can go to: the company's employees (the synced Employee table), without
     * the user.
     */
    private ArrayList<UserObject> getRecipients() {
        Integer me = SystemUserDAL.getEmployeeID();
        ArrayList<UserObject> recipients = new ArrayList<>();
        for (Object row : EmployeeDAL.getAll()) {
            Employee employee = (Employee) row;
            if (employee.EmployeeID != null && !employee.EmployeeID.equals(me))
                recipients.add(new UserObject(employee.EmployeeID, employee.EmployeeName));
        }
        Collections.sort(recipients);
        return recipients;
    }

    private void showCompose(Integer recipientId, String subject) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_compose_message, null);
        final ArrayList<UserObject> recipients = getRecipients();
        final Spinner recipientSpinner = (Spinner) view.findViewById(R.id.spinnerRecipient);
        SpinnerUtil.initSimpleSpinner(recipientSpinner, recipients);
        for (int i = 0; recipientId != null && i < recipients.size(); i++) {
            if (recipientId.equals(recipients.get(i).id))
                recipientSpinner.setSelection(i);
        }
        ((EditText) view.findViewById(R.id.etSubject)).setText(StringUtil.nullToString(subject));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_message)
                .setView(view)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserObject recipient = (UserObject) recipientSpinner.getSelectedItem();
                        String subjectText = ((EditText) view.findViewById(R.id.etSubject)).getText().toString().trim();
                        String body = ((EditText) view.findViewById(R.id.etBody)).getText().toString().trim();
                        if (recipient == null) {
                            Toast.makeText(MessagesActivity.this, R.string.select_recipient, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (subjectText.isEmpty() && body.isEmpty()) {
                            Toast.makeText(MessagesActivity.this, R.string.empty_message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (sendMessage(recipient.id, subjectText, body))
                            dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Stores the message with its recipient row and sends both back to the server.
     */
    private boolean sendMessage(Integer recipientId, String subject, String body) {
        if (!MessageDAL.saveMessage(recipientId, subject, body)) {
            Toast.makeText(this, R.string.message_not_saved, Toast.LENGTH_LONG).show();
            return false;
        }
        if (folder == FOLDER_SENT)
            refreshList();
        RequestHandler.syncBack(false, this, RequestHandler.MessageTables);
        return true;
    }

    private void showFilter() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_message_filter, null);
        final Spinner readSpinner = (Spinner) view.findViewById(R.id.spinnerReadStatus);
        final Spinner senderSpinner = (Spinner) view.findViewById(R.id.spinnerSender);
        final Spinner sortSpinner = (Spinner) view.findViewById(R.id.spinnerSort);
        final Spinner directionSpinner = (Spinner) view.findViewById(R.id.spinnerSortDirection);
        final TextView fromView = (TextView) view.findViewById(R.id.tvSentDateFrom);
        final TextView toView = (TextView) view.findViewById(R.id.tvSentDateTo);
        final EditText subjectView = (EditText) view.findViewById(R.id.etSubject);
        final EditText bodyView = (EditText) view.findViewById(R.id.etBody);

        SpinnerUtil.initSimpleSpinner(readSpinner, getResources().getStringArray(R.array.messageReadStatus));
        readSpinner.setSelection(filterOptions.readStatus);
        SpinnerUtil.initSimpleSpinner(sortSpinner, getResources().getStringArray(R.array.messageSort));
        sortSpinner.setSelection(filterOptions.sortBy);
        SpinnerUtil.initSimpleSpinner(directionSpinner, getResources().getStringArray(R.array.sortDirection));
        directionSpinner.setSelection(filterOptions.sortByDirection);

        // senders of the inbox: "All" (null), then "System" (-1) and each sender user
        final ArrayList<UserObject> senders = new ArrayList<>();
        senders.add(new UserObject(null, getString(R.string.all)));
        senders.add(new UserObject(-1, getString(R.string.system_sender)));
        Map<Integer, String> senderNames = new LinkedHashMap<>();
        MessageFilterOptions all = new MessageFilterOptions();
        for (Message m : MessageDAL.loadMessages(all)) {
            if (m.FKSenderId != null)
                senderNames.put(m.FKSenderId, m.EmployeeName);
        }
        for (Map.Entry<Integer, String> entry : senderNames.entrySet())
            senders.add(new UserObject(entry.getKey(), entry.getValue()));
        SpinnerUtil.initSimpleSpinner(senderSpinner, senders);
        for (int i = 0; i < senders.size(); i++) {
            Integer id = senders.get(i).id;
            if (id == null ? filterOptions.user == null : id.equals(filterOptions.user))
                senderSpinner.setSelection(i);
        }
        boolean inbox = folder != FOLDER_SENT;
        view.findViewById(R.id.rowReadStatus).setVisibility(inbox ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rowSender).setVisibility(inbox ? View.VISIBLE : View.GONE);

        SpinnerUtil.initDatePicker(fromView, new Date());
        SpinnerUtil.initDatePicker(toView, new Date());
        fromView.setText(filterOptions.sentDateFrom == null ? "" : DateUtil.formatUIDate(filterOptions.sentDateFrom));
        toView.setText(filterOptions.sentDateTo == null ? "" : DateUtil.formatUIDate(filterOptions.sentDateTo));
        subjectView.setText(StringUtil.nullToString(filterOptions.subject));
        bodyView.setText(StringUtil.nullToString(filterOptions.body));

        new AlertDialog.Builder(this)
                .setTitle(R.string.filter)
                .setView(view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageFilterOptions options = new MessageFilterOptions();
                        options.readStatus = readSpinner.getSelectedItemPosition();
                        options.sortBy = sortSpinner.getSelectedItemPosition();
                        options.sortByDirection = directionSpinner.getSelectedItemPosition();
                        UserObject sender = (UserObject) senderSpinner.getSelectedItem();
                        options.user = sender == null ? null : sender.id;
                        options.sentDateFrom = parseDate(fromView);
                        options.sentDateTo = parseDate(toView);
                        String subject = subjectView.getText().toString().trim();
                        String body = bodyView.getText().toString().trim();
                        options.subject = subject.isEmpty() ? null : subject;
                        options.body = body.isEmpty() ? null : body;
                        filterOptions = options;
                        refreshList();
                    }
                })
                .setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        filterOptions = new MessageFilterOptions();
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * The name of the employee a sent message went to.
     */
    private static String recipientName(Message message) {
        MessageRecipient recipient = (MessageRecipient) new MessageRecipient().loadByQuery("FK_MessageId = ?", new Object[]{message.MessageId}).first();
        return recipient == null ? null : EmployeeDAL.getEmployeeName(recipient.FKRecipientId);
    }

    private static String formatDate(Date date) {
        return date == null ? "" : DateUtil.formatUIDateTime(date);
    }

    private static Date parseDate(TextView view) {
        String text = view.getText().toString();
        if (text.trim().isEmpty())
            return null;
        try {
            return DateUtil.parseUIDateToDate(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages, menu);
        getMenuInflater().inflate(R.menu.customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemNewMessage:
                showCompose(null, "");
                return true;
            case R.id.itemMessageFilter:
                showFilter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One row per message: sender (recipient in the sent folder), subject, date; unread inbox rows
     * in bold.
     */
    private class MessagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(MessagesActivity.this).inflate(R.layout.message_row, parent, false);
            Message message = messages.get(position);
            boolean unread = folder == FOLDER_INBOX && MessageDAL.isUnread(message);
            TextView sender = (TextView) view.findViewById(R.id.tvSender);
            TextView subject = (TextView) view.findViewById(R.id.tvSubject);
            sender.setText(StringUtil.nullToString(folder == FOLDER_SENT ? recipientName(message) : message.EmployeeName));
            subject.setText(StringUtil.nullToString(message.Subject));
            ((TextView) view.findViewById(R.id.tvDate)).setText(formatDate(message.DateSent));
            int style = unread ? Typeface.BOLD : Typeface.NORMAL;
            sender.setTypeface(null, style);
            subject.setTypeface(null, style);
            view.findViewById(R.id.ivUnread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
