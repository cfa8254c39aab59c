package com.dornemex.jdbc;

/**
 * A service bean that DatabaseConfig's transaction advice matches by its name.
 */
public class UserServiceImpl {
    private final BaseDao dao;

    public UserServiceImpl(BaseDao dao) {
        this.dao = dao;
    }

    public void insertUsers(UserPo... users) {
        for (UserPo user : users) {
            dao.insert(user);
        }
    }

    public int getCountAfterInsert(UserPo user) {
        dao.insert(user);
        return dao.queryForInt("select count(*) from t_user", (Object[]) null);
    }
}
