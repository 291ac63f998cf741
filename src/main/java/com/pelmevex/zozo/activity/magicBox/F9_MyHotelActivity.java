/*
 * Menu screen that turns taps on report entries into launches of other activities, choosing each
 * target from the mode extra. Modes 0 and 99 send most entries to the JXS variants, several of
 * which are one room-list activity told what to show through a "listmode" extra, while any other
 * mode opens the per-hotel screens. Mode 2 also hides the sale, stock, room and shop entries, and
 * the wallet entry is shown only when the isbuhuo extra is true.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

/*
 * 我的酒店信息界面
 */
public class F9_MyHotelActivity extends BackActivity implements View.OnClickListener{
    /**
     * Intent extra keys read in onCreate; EXTRA_MODE is also passed on unchanged to the restock
     * and repair screens.
     */
    public static final String EXTRA_MODE="mode";
    public static final String EXTRA_ISBUHUO="isbuhuo";

    private View reportsale;
    private View reportstock;
    private View reportroom;
    private View reportbuhuo;
    private View reportshop;
    private View buhuo_repair;
    private View buhuo_wallet;

    //mode=2, 不显示销售单，库存信息，房间信息，商店信息
    //isbuhuo=true, 显示钱包入口
    private int viewmode;
    private boolean isbuhuo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_activity_my_hotel);
        // Both extras default when absent: mode 0 selects the JXS targets and isbuhuo false hides
        // the wallet entry.
        viewmode = getIntent().getIntExtra(EXTRA_MODE, 0);
        isbuhuo = getIntent().getBooleanExtra(EXTRA_ISBUHUO, false);
        setTitle("我的酒店");
        initView();
    }

    protected void initView() {
        reportsale = findViewById(R.id.reportsale);
        reportstock = findViewById(R.id.reportstock);
        reportroom = findViewById(R.id.reportroom);
        reportbuhuo = findViewById(R.id.reportbuhuo);
        reportshop = findViewById(R.id.reportshop);
        buhuo_repair = findViewById(R.id.buhuo_repair);
        buhuo_wallet = findViewById(R.id.buhuo_wallet);

        // Listeners are attached to every entry, including ones hidden below; a GONE view cannot
        // be tapped, so the hidden entries never fire.
        reportsale.setOnClickListener(this);
        reportstock.setOnClickListener(this);
        reportroom.setOnClickListener(this);
        reportbuhuo.setOnClickListener(this);
        reportshop.setOnClickListener(this);
        buhuo_repair.setOnClickListener(this);
        buhuo_wallet.setOnClickListener(this);

        // Mode 2 leaves only the restock, repair and, when allowed, wallet entries visible.
        if(viewmode == 2) {
            reportsale.setVisibility(View.GONE);
            reportstock.setVisibility(View.GONE);
            reportroom.setVisibility(View.GONE);
            reportshop.setVisibility(View.GONE);
        }

        buhuo_wallet.setVisibility(isbuhuo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Views not matched by any case are ignored.
        switch(id) {
            case R.id.reportsale:
                reportsale();
                break;
            case R.id.reportstock:
                reportstock();
                break;
            case R.id.reportroom:
                reportroom();
                break;
            case R.id.reportshop:
                reportshop();
                break;
            case R.id.reportbuhuo:
                reportbuhuo();
                break;
            case R.id.buhuo_repair:
                buhuo_repair();
                break;
            case R.id.buhuo_wallet:
                Intent intent_wallet = new Intent(this, F9_MyWalletActivity.class);
                startActivity(intent_wallet);
                break;
            default:
        }
    }

    private void reportsale() {
        Intent intent_sale;
        if (viewmode == 0 || viewmode == 99) {
            intent_sale = new Intent(this, F9_Hz_JXSSaleActivity.class);
        } else {
            intent_sale = new Intent(this, F9_Hz_SaleActivity.class);
        }
        startActivity(intent_sale);
    }

    private void reportstock() {
        Intent intent_stock;
        // In modes 0 and 99 stock opens the room list with listmode 1; otherwise it opens
        // F9_Hz_StockActivity with no hotel id extra, so that screen requests the all-hotels stock
        // report.
        if (viewmode == 0 || viewmode == 99) {
            intent_stock = new Intent(this, F9_Hz_JXSRoomActivity.class);
            intent_stock.putExtra("listmode", 1); //库存信息
        } else {
            intent_stock = new Intent(this, F9_Hz_StockActivity.class);
        }
        startActivity(intent_stock);
    }

    private void reportroom() {
        Intent intent_room;
        if (viewmode == 0 || viewmode == 99) {
            intent_room = new Intent(this, F9_Hz_JXSRoomActivity.class);
            // listmode 0 asks the same room-list activity used for stock and repair to show rooms.
            intent_room.putExtra("listmode", 0); //房间信息
        } else {
            intent_room = new Intent(this, F9_Hz_RoomActivity.class);
        }
        startActivity(intent_room);
    }

    private void reportshop() {
        Intent intent_shop;
        if (viewmode == 0 || viewmode == 99) {
            intent_shop = new Intent(this, F9_Hz_JXSShopActivity.class);
        } else {
            intent_shop = new Intent(this, F9_Hz_ShopActivity.class);
        }
        startActivity(intent_shop);
    }

    private void reportbuhuo() {
        Intent intent_subsidy;
        if (viewmode == 0 || viewmode == 99) {
            intent_subsidy = new Intent(this, F9_Hz_JXSBuhuoActivity.class);
        } else {
            intent_subsidy = new Intent(this, F9_Hz_BuhuoActivity.class);
        }
        // Both restock targets receive the caller's mode under the same key.
        intent_subsidy.putExtra(EXTRA_MODE, viewmode);
        startActivity(intent_subsidy);
    }

    private void buhuo_repair() {
        Intent intent_repair;
        if (viewmode == 0 || viewmode == 99) {
            intent_repair = new Intent(this, F9_Hz_JXSRoomActivity.class);
            // listmode 2 makes the room list act as the repair entry point; the mode extra is
            // forwarded either way.
            intent_repair.putExtra("listmode", 2); //报修
        } else {
            intent_repair = new Intent(this, F9_Hz_RepairDeviceSelActivity.class);
        }
        intent_repair.putExtra(EXTRA_MODE, viewmode);
        startActivity(intent_repair);
    }
}
