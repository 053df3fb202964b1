package com.multiplatform.mashhadfoolad;

/**
 * Shows the page whose id comes in the extra "post_id": the post screen asking for a page.
 */
public class PageActivity extends PostActivity {

    @Override
    protected String request_num() {
        return "21";
    }
}
