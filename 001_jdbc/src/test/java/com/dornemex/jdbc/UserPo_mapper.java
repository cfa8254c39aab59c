/*
 * Gives the DAO t_user as UserPo's table and id as its key, and holds the DDL the tests recreate
 * the table with.
 */
package com.dornemex.jdbc;

public class UserPo_mapper extends BaseMapper<UserPo> {
    /**
     * The age default of 7 lets a test see that a null age was left out of an insert.
     */
    public static final String DDL = "create table t_user (id bigint primary key, user_name varchar(50), age int default 7)";

    public UserPo_mapper(UserPo po) {
        super(po);
    }

    @Override
    public String getTableName() {
        return "t_user";
    }

    @Override
    public String getPkName() {
        return "id";
    }
}
