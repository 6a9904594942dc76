/*
 * Holds the current user's level, level name, two integer flags, a wealth total and a question
 * entity in static fields. Every caller in the process reads and writes the same single copy
 * through plain getters and setters. Nothing here touches a database, so the values last only
 * while the class stays loaded.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;

public class OneBuyStoneAndLvDao {
    /**当前用户等级*/
    public static int gradeLv;
    /**
     * Until a setter runs, Java's static defaults apply: gradeLv, both flags and coinTotal read as
     * 0, and nameLv reads as null.
     */
    public static String nameLv;
    /**
     * Both flags are plain ints with no range checked here, so any value a caller sets is kept as
     * is.
     */
    public static int coinStoneFlag;
    public static int coinTotalFlag;
    /**财富明细情况*/
    public static double coinTotal;

    /**
     * Stays null until setQuestionsEntity is called; the getter returns whatever was last set,
     * including null.
     */
    public static OneBuyAnswerQuestionsEntity questionsEntity;

    public static OneBuyAnswerQuestionsEntity getQuestionsEntity() {
        return questionsEntity;
    }

    public static void setQuestionsEntity(OneBuyAnswerQuestionsEntity questionsEntity) {
        OneBuyStoneAndLvDao.questionsEntity = questionsEntity;
    }

    public static int getGradeLv() {
        return gradeLv;
    }

    public static void setGradeLv(int gradeLv) {
        OneBuyStoneAndLvDao.gradeLv = gradeLv;
    }

    public static String getNameLv() {
        return nameLv;
    }

    public static void setNameLv(String nameLv) {
        OneBuyStoneAndLvDao.nameLv = nameLv;
    }

    public static int getCoinStoneFlag() {
        return coinStoneFlag;
    }

    public static void setCoinStoneFlag(int coinStoneFlag) {
        OneBuyStoneAndLvDao.coinStoneFlag = coinStoneFlag;
    }

    public static int getCoinTotalFlag() {
        return coinTotalFlag;
    }

    public static void setCoinTotalFlag(int coinTotalFlag) {
        OneBuyStoneAndLvDao.coinTotalFlag = coinTotalFlag;
    }

    public static double getCoinTotal() {
        return coinTotal;
    }

    public static void setCoinTotal(double coinTotal) {
        OneBuyStoneAndLvDao.coinTotal = coinTotal;
    }
}
