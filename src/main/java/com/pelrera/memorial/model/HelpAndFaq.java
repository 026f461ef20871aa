package com.pelrera.memorial.model;

/**
 * One FAQ entry; faq_id is kept as a String.
 */
public class HelpAndFaq {
    public String faq_id;
    public String question;
    public String answer;
}
