package com.example.codys.compsciproject.models;

//One student project, as listed by the API or read back from the bookmarks file
public class ProjectModel {

    /**
     * These stay null and year stays 0 until set. Results sets all five from each API entry before
     * filtering on them.
     */
    private String author;                  //Student's name
    private int year;                       //Year the blog was posted
    private String topic;                   //Project title
    private String url;                     //Address of the project's blog
    private String keywords;                //Comma-separated keywords

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
