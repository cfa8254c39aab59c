/*
 * Plain bean for a t_user row; BaseDaoPoTest shows the DAO mapping its userName property to the
 * user_name column.
 */
package com.dornemex.jdbc;

/**
 * A row of t_user.
 */
public class UserPo extends BasePo<UserPo> {
    /**
     * Boxed so that null can mean unset: the DAO leaves null properties out of insert, update and
     * its filters.
     */
    private Long id;
    private String userName;
    private Integer age;

    public UserPo() {
    }

    public UserPo(Long id, String userName, Integer age) {
        this.id = id;
        this.userName = userName;
        this.age = age;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
