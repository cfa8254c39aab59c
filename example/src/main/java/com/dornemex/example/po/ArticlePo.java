/*
 * Carries one example_article row through BaseDao. The empty constructor gives the prototype that
 * select and selectSplit take, and the four fields are the table's four columns.
 */
package com.dornemex.example.po;

import com.dornemex.jdbc.BasePo;

/**
 * A row of example_article.
 */
public class ArticlePo extends BasePo<ArticlePo> {
    private Long id;
    private String title;
    private String author;
    private Integer views;

    public ArticlePo() {
    }

    public ArticlePo(Long id, String title, String author, Integer views) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.views = views;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    @Override
    public String toString() {
        // Used when the example prints results; a null field prints as null.
        return id + " " + title + " by " + author + ", " + views + " views";
    }
}
