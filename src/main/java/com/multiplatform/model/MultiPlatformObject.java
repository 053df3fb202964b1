package com.multiplatform.model;

/**
 * The developer's info (content, tel, email, logo) or one of its slides (txt1, txt2, image, url).
 */
public class MultiPlatformObject {

    public String content = "";
    public String tel = "";
    public String email = "";
    public String logo = "";
    public String url = "";
    public String txt1 = "";
    public String txt2 = "";
    public String image = "";
}
