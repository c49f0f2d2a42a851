/*
 * Opens the app database through xUtils and reads the stored user from it. Loading the class calls
 * dbSql to build the shared db manager. The listener registered there runs patch_db_2.sql from the
 * assets line by line when the database moves from version 1 to 2. getUser then queries UserBean
 * through that one manager.
 */
package com.bravovan.bravovan.utils;

import android.database.SQLException;
import android.text.TextUtils;

import com.bravovan.bravovan.SCSJApplication;
import com.bravovan.bravovan.bean.UserBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SqlUtil {
    /**
     * Built during class initialisation, so the upgrade listener is registered before any query
     * runs.
     */
    public static DbManager db = x.getDb(dbSql());

    private static DbManager.DaoConfig config;

    public static DbManager.DaoConfig dbSql() {
        config = new DbManager.DaoConfig();
        config.setDbDir(new File("yitaohuiDb"));
        config.setDbName("yitaohuiDb");
        config.setDbVersion(2);
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                // Any other pair of versions runs no script.
                if (oldVersion == 1 && newVersion == 2) {
                    try {
                        InputStream in = SCSJApplication.getContext().getAssets().open("patch_db_2.sql");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        try {
                            String sqlUpdate = null;
                            while ((sqlUpdate = bufferedReader.readLine()) != null) {
                                // Each non-empty line is run as one statement, so a statement split
                                // across lines fails.
                                if (!TextUtils.isEmpty(sqlUpdate))
                                    db.getDatabase().execSQL(sqlUpdate);
                            }
                        } finally {
                            bufferedReader.close();
                            in.close();
                        }
                    } catch (SQLException e) {
                        System.out.println(e.toString());
                    } catch (IOException e) {
                        System.out.println(e.toString());
                    }
                }
            }
        });
        return config;
    }

    public static UserBean getUser() {
        UserBean tempBean = null;
        try {
            // Null on an empty table or a DbException; otherwise the first row.
            if (db.findAll(UserBean.class) != null && db.findAll(UserBean.class).size() != 0) {
                tempBean = db.findAll(UserBean.class).get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tempBean;
    }
}
