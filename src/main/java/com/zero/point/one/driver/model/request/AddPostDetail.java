/*
 * Carries a post's content, title, labels string and status for saving, with id held as an Integer
 * so that a new post and an edit share one type.
 */
package com.zero.point.one.driver.model.request;

/**
 * Sent with fastjson, which reads getters; a null id (new post) is left out.
 */
public class AddPostDetail {
    private String content;
    private String title;
    private String labels;
    /**
     * status is a primitive int, so unlike id it cannot be null and reads 0 until set.
     */
    private int status;
    private Integer id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
