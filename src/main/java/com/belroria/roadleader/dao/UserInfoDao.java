/*
 * Holds the current user's info in one static field shared across the process; it stays null until
 * setUserInfoEntity is called.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.entity.UserInfoEntity;

public class UserInfoDao {
    public static UserInfoEntity userInfoEntity;

    public static UserInfoEntity getUserInfoEntity() {
        return userInfoEntity;
    }

    public static void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        UserInfoDao.userInfoEntity = userInfoEntity;
    }
}
