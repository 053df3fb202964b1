package com.multiplatform.model;

import java.util.LinkedList;

/**
 * One menu item, post, page or news entry as the parsers and the offline cache fill it.
 */
public class PostObject {

    public String post_id = "";
    public String title = "";
    public String desc = "";
    public String image = "";
    public String image2 = "";
    public String image3 = "";
    public String image4 = "";
    public String image5 = "";
    public String parent = "";
    public String date = "";
    public String date_str = "";
    public String tags = "";
    public String sort = "";
    public String url = "";
    public String menu_id = "";
    public String thumbnail = "";
    public boolean is_locked = false;
    // never null: readers add the usable image addresses to it
    public LinkedList<String> image_list = new LinkedList<>();
}
