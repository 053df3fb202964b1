package com.multiplatform.mashhadfoolad;

/**
 * Shows the contact details: address, phone and e-mail.
 */
public class ContactActivity extends AboutActivity {

    public ContactActivity() {
        title_res = R.string.contact;
        text_res = R.string.contact_text;
    }
}
