package com.caltabex.pharmatool.activities;

import java.util.Date;

/**
 * The filter and sort of the message lists (MessageDAL.loadMessages / loadSentMessages).
 * readStatus: 0 all, 1 read, 2 unread. user / toUser: null for any, -1 for none (system
 * messages), otherwise the sender's user id / the recipient's employee id. sortBy: 0 date,
 * 1 sender name, 2 subject (R.array.messageSort); sortByDirection: 0 descending, 1 ascending.
 * Subject and body match as substrings; null leaves them out.
 */
public class MessageFilterOptions {

    public int readStatus = 0;
    public Date sentDateFrom = null;
    public Date sentDateTo = null;
    public String subject = null;
    public String body = null;
    public Integer user = null;
    public Integer toUser = null;
    public int sortBy = 0;
    public int sortByDirection = 0;
}
