/*
 * Keeps a local SQLite list of up to six car models chosen for comparison, and lets the user tick,
 * delete and compare them. Each launch carries one model in its extras. onCreate inserts that
 * model into the CarType table, drops duplicate ids, and rebuilds the in-memory list from the
 * table, rejecting the new model when the table would go past six rows. The list dataEntity and
 * the table's checked column are kept in step by the adapter callback, the select-all box and the
 * delete button, so the delete can pick rows by checked='true'. The compare button passes the
 * ticked ids and names on to the detail screen.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.ComparisonAdapter;
import com.melnetia.database.CarTypeDatabaseHelper;
import com.melnetia.entity.CarTypeEntity;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ToastCustom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ClassName: ComparisonActivity
 * Function: 车型对比
 *
 */
@SuppressLint("NewApi")
public class ComparisonActivity extends Activity implements View.OnClickListener {
    private TextView txt_title_left, txt_title_right;
    private ComparisonAdapter comparisonAdapter;
    private ListView listView;
    private List<CarTypeEntity> dataEntity;
    /**
     * Filled from the launching intent's extras in onCreate; chexing_id is also the key used to
     * find and remove the new model's rows.
     */
    private String chexi_name = "", chexing_name = "", chexing_id = "";
    private Intent intent;
    private CarTypeDatabaseHelper dbHelper;
    /**
     * Opened once in onCreate and shared by every listener below; only the title's back button
     * closes it, together with cursor.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private ContentValues values;
    private Button btn_comparison, btn_delete;
    private CheckBox chk_select_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);
        dbHelper = new CarTypeDatabaseHelper(this, "CarType.db", null, 2);
        db = dbHelper.getWritableDatabase();
        values = new ContentValues();
        // init must run first, because it creates dataEntity and comparisonAdapter, which the rest
        // of onCreate fills and refreshes.
        init();
        // 调对比车系和车型时，判断对比列表数量，大于6条更新
        intent = getIntent();
        chexing_name = intent.getStringExtra("chexing_name");
        chexi_name = intent.getStringExtra("chexi_name");
        chexing_id = intent.getStringExtra("chexing_id");
        values.put("chexing_id", chexing_id);
        // The stored name is the series and model joined by one space, so series "S" and model "M"
        // give "S M".
        values.put("chexi_chexing_name", chexi_name + " " + chexing_name);
        // The checked flag is kept as the text 'true' or 'false', not as a number, and every
        // statement in this class compares against those strings.
        values.put("checked", "false");
        db.insert("CarType", null, values);
        values.clear();
        // Keeps only the newest row (highest rowid) for each chexing_id, so re-adding a model
        // already in the list replaces its old row instead of duplicating it; rows A, B, A leave B
        // and the second A.
        db.execSQL("delete from CarType where rowid not in"
                + "(select max(rowid) from CarType group by chexing_id)");
        // The list below starts unchecked, so the table does too, also after a visit left by the
        // system back key, which skips the reset of the title's back button.
        db.execSQL("update CarType set checked='false' where checked='true'");
        // The count is taken after the insert and the de-duplication, so it includes the model
        // just added.
        cursor = db.rawQuery("select * from cartype", null);
        // With up to six rows the new model is accepted and every row becomes an unticked list
        // entry; adding a seventh distinct model leads to the else branch.
        if (cursor.getCount() <= 6) {
            while (cursor.moveToNext()) {
                CarTypeEntity entity = new CarTypeEntity();
                // Columns 1 and 2 are read by position as the model id and the combined name, so
                // the table's column order must stay as this code expects.
                entity.chexing_id = cursor.getString(1);
                entity.chexi_chengxing_name = cursor.getString(2);
                entity.Ischecked = false;
                dataEntity.add(entity);
            }
            comparisonAdapter.notifyDataSetChanged();
        } else {
            // Removes the just-inserted model from the table again; the cursor was queried before
            // this delete, so the list built next may still contain that model and is filtered
            // afterwards.
            db.execSQL("delete from CarType where chexing_id=?", new Object[] { chexing_id });
            while (cursor.moveToNext()) {
                CarTypeEntity entity = new CarTypeEntity();
                entity.chexing_id = cursor.getString(1);
                entity.chexi_chengxing_name = cursor.getString(2);
                entity.Ischecked = false;
                dataEntity.add(entity);
            }
            // Drops every entry whose id equals the new model's id, which leaves the list matching
            // the six rows still in the table.
            Iterator<CarTypeEntity>iter = dataEntity.iterator();
            while (iter.hasNext()) {
                CarTypeEntity carTypeEntity = iter.next();
                if (carTypeEntity.chexing_id.equals(chexing_id)) {
                    iter.remove();
                }
            }
            comparisonAdapter.notifyDataSetChanged();
            ToastCustom.showToast(this, "不能超过6个对比车型", 1900);
        }
    }

    /**
     * Looks up the title and button views, routes their clicks to onClick, and creates dataEntity
     * and comparisonAdapter; onCreate relies on both existing before it loads rows.
     */
    private void init() {
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        txt_title_right = (TextView) findViewById(R.id.txt_title_right);
        txt_title_right.setOnClickListener(this);
        btn_comparison = (Button) findViewById(R.id.btn_comparison);
        btn_comparison.setOnClickListener(this);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        /*
         * 全选按钮
         */
        chk_select_all = (CheckBox) findViewById(R.id.img_rbo_allcheck);
        // The listener is registered before dataEntity is assigned below; this works because the
        // field is read only when the box is toggled.
        chk_select_all
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // 全选
                            for (CarTypeEntity entity : dataEntity) {
                                entity.Ischecked = true;
                            }
                            comparisonAdapter.notifyDataSetChanged();
                            // Mirrors the list into the table so that the later delete by
                            // checked='true' removes exactly the ticked rows.
                            db.execSQL("update CarType set checked='true' where checked='false'");
                        } else {
                            // 全不选
                            for (CarTypeEntity entity : dataEntity) {
                                entity.Ischecked = false;
                            }
                            comparisonAdapter.notifyDataSetChanged();
                            db.execSQL("update CarType set checked='false' where checked='true'");
                        }
                    }
                });

        dataEntity = new ArrayList<CarTypeEntity>();

        listView = (ListView) findViewById(R.id.list_comparison);
        comparisonAdapter = new ComparisonAdapter(6, dataEntity, this,
                new ComparisonAdapter.callBackInterface() {
                    @Override
                    public void setSelect(int position, boolean flag) {
                        // position indexes dataEntity directly, while the table row is matched by
                        // chexing_id, which the de-duplication in onCreate keeps unique.
                        dataEntity.get(position).Ischecked = flag;
                        String id = dataEntity.get(position).chexing_id;
                        if (flag) {
                            String sql = "update CarType set checked='true' where chexing_id=?";
                            db.execSQL(sql, new Object[] { id });
                        } else {
                            String sql = "update CarType set checked='false' where chexing_id=?";
                            db.execSQL(sql, new Object[] { id });
                        }
                        comparisonAdapter.notifyDataSetChanged();
                    }
                });
        listView.setAdapter(comparisonAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_title_right:
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "当前网络不可用,请查看网络设置", Toast.LENGTH_SHORT)
                        .show();
            } else {
                intent = new Intent(this, RegBrandActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.btn_comparison:
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "当前网络不可用,请查看网络设置", Toast.LENGTH_SHORT)
                        .show();
            } else {
                intent = new Intent(this, ComparisonDetailActivity.class);
                // Collects the ticked models in list order into two parallel lists, so index i of
                // "idlist" and of "namelist" describe the same model.
                Iterator<CarTypeEntity>iter = dataEntity.iterator();
                ArrayList<String> carIdList = new ArrayList<String>();
                ArrayList<String> carNameList = new ArrayList<String>();
                while (iter.hasNext()) {
                    CarTypeEntity carTypeEntity = iter.next();
                    if (carTypeEntity.Ischecked) {
                        carIdList.add(carTypeEntity.chexing_id);
                        carNameList.add(carTypeEntity.chexi_chengxing_name);
                    }
                }
                // With nothing ticked, only a toast is shown and no screen is opened.
                if (carIdList.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请选择车型",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("idlist", carIdList);
                    bundle.putStringArrayList("namelist", carNameList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            break;
        case R.id.btn_delete:
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "当前网络不可用,请查看网络设置", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The list is pruned first and the table second; both go by the ticked state, so
                // they stay in step only while the checked column matches Ischecked.
                Iterator<CarTypeEntity>iter = dataEntity.iterator();
                while (iter.hasNext()) {
                    CarTypeEntity carTypeEntity = iter.next();
                    if (carTypeEntity.Ischecked) {
                        iter.remove();
                    }
                }
                comparisonAdapter.notifyDataSetChanged();
                db.execSQL("delete from CarType where checked='true'");
            }
            break;
        case R.id.txt_title_left:
            // Clears every tick before the database is closed, so the next visit starts with none;
            // cursor is always set by onCreate before any click can arrive.
            db.execSQL("update CarType set checked='false' where checked='true'");
            cursor.close();
            db.close();
            finish();
            break;
        default:
            break;
        }
    }
}
