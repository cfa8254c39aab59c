/*
 * Tells BaseMapper that ArticlePo rows live in example_article, keyed by id.
 */
package com.dornemex.example.po;

import com.dornemex.jdbc.BaseMapper;

public class ArticlePo_mapper extends BaseMapper<ArticlePo> {

    public ArticlePo_mapper(ArticlePo po) {
        super(po);
    }

    @Override
    public String getTableName() {
        return "example_article";
    }

    @Override
    public String getPkName() {
        return "id";
    }
}
