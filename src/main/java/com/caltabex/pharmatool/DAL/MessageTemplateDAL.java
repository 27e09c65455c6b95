package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.MessageTemplate;

import java.util.Map;

/**
 * Message templates are keyed by their subject (e.g. "SubmitNFA", "SubmitExpanse"); placeholders
 * such as "[NFADateFROM]" in subject and body are replaced by the caller's values.
 */
public class MessageTemplateDAL {

    private static final String PRESENTATION_TEMPLATE = "SendPresentation";

    private static MessageTemplate getTemplate(String templateName) {
        return (MessageTemplate) new MessageTemplate().loadByQuery("MessageTemplateSubject = ?", new Object[]{templateName}).first();
    }

    public static MessageTemplate getPresentationTemplate() {
        return getTemplate(PRESENTATION_TEMPLATE);
    }

    /**
     * Stores a message from the current user to the current employee's manager, built from the
     * named template. Nothing is stored when the employee has no manager.
     */
    public static void sendMessageToManager(String templateName, Map<String, ?> values) {
        MessageTemplate template = getTemplate(templateName);
        Employee manager = EmployeeLogDAL.getCurrentManager(SystemUserDAL.getEmployeeID());
        if (manager == null)
            return;

        String subject = template.MessageTemplateSubject;
        String body = template.MessageTemplateBody;
        for (Map.Entry<String, ?> value : values.entrySet()) {
            String text = String.valueOf(value.getValue());
            subject = subject.replace(value.getKey(), text);
            body = body.replace(value.getKey(), text);
        }

        MessageDAL.saveMessage(manager.EmployeeID, subject, body);
    }
}
