/*
 * Tapping the animated globe asks the server for one dream, briefly shows a cloud and a plane
 * picture chosen by the dream's mode, then opens one of three dialogs depending on which of text,
 * voice and pictures the dream carries. The fetched dream lives in the field dream: sendRequest
 * fills it, showDialogType reads it, and every dialog's putBack handler edits it before passing it
 * to AnswerDreamActivity. The area sent with each request starts at 0 and changes only when
 * QueryCurrentLocationCompletion reports a successful lookup that matches a known region. Delayed
 * tasks posted on handler are dropped in onDetach.
 */
package com.pelmevex.zozo.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.dream.AnswerDreamActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.adapter.Dreamshowpictureadapter;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.dialog.DreamContentDialog;
import com.pelmevex.zozo.dialog.DreamContentVoiceTextDialog;
import com.pelmevex.zozo.dialog.DreamPlayVoiceDialog;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DreamExchangeFragment extends BaseFragment implements QueryLocationListener {
    //获取梦想
    private ImageView backdreamIm;//后面的云
    private ImageView typePlanIm;//前面飞机类型
    private ImageView eathIm;//地球
    /**
     * Set in onCreate by casting the host activity, so this fragment must be hosted by MainDream
     * or the cast throws; sendRequest reads activity.sex from it.
     */
    private MainDream activity;
    private ImageSize picSize;
    /**
     * Side length in pixels of one picture cell, a quarter of the screen width less 24 dp on each
     * side; picSize carries the same square size to the grid adapter.
     */
    private int imageWidth;

    /**
     * Region id sent with every request; stays 0 until a successful location lookup finds a
     * matching region, and keeps its last value when a later lookup fails or finds none.
     */
    private int area = 0;

    /**
     * Overwritten in place by each successful pick-up; reply handlers set toMe and type on this
     * same object before handing it to AnswerDreamActivity.
     */
    private Dream dream = new Dream();
    /**
     * Created with the looper of the thread that builds the fragment; used only for the 400 ms
     * delays that hide the plane pictures.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDream) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dreamexchange,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        // Passing null removes every pending callback and message, so a queued 400 ms task cannot
        // hide views or open a dialog with a null activity after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    private void initView(View view) {
        int padding = 24;
        // For a 360 dp wide screen, 360 - 24 - 24 = 312 dp is converted by Global.dpToPx and the
        // result divided by 4, giving four cells per row.
        imageWidth = Global.dpToPx(ZozoApp.sWidthDp - padding - padding) / 4;
        picSize = new ImageSize(imageWidth, imageWidth);

        backdreamIm = (ImageView) view.findViewById(R.id.catchdream);
        typePlanIm = (ImageView) view.findViewById(R.id.planType);
        eathIm = (ImageView) view.findViewById(R.id.imageeath);
        eathIm.setImageResource(R.drawable.eathlist);
        // The drawable set just before must be an animation list, otherwise this cast throws; the
        // globe keeps animating for the life of the view.
        AnimationDrawable drawable = (AnimationDrawable) eathIm.getDrawable();
        drawable.start();
        eathIm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new request; taps are not blocked while one is pending.
                sendRequest();
            }

        });
    }

    /**
     * 显示对话框
     */
    public void showDialog(final String content, String name, String place, String distance,
                           final String url, int sex, final int mid) {
        // Text-only dialog. The call with two click listeners and button labels in sendRequest
        // resolves to a different showDialog overload, not to this method.
        final DreamContentDialog dialog = new DreamContentDialog(getActivity());
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Window layout values are in pixels, so the dialog is 820 px tall on every screen; lp
        // only takes effect when setAttributes is called just before show.
        lp.height = 820;
        lp.alpha = 1.0f;

        dialog.content.setText(content);
        dialog.name.setText(name);
        dialog.place.setText(place);
        dialog.distance.setText(distance);
        // Any sex value other than SEX_BOY shows the girl icon.
        int sexRes = (sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
        dialog.sexIv.setImageResource(sexRes);
        ImageLoader.getInstance().displayImage(url, dialog.avater, ImageLoadTool.optionsAvatar);
        dialog.avater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the avatar alone in the image pager at position 0, with editing turned
                // off.
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(url);
                intent.putExtra("mArrayUri", list);
                intent.putExtra("mPagerPosition", 0);
                intent.putExtra("needEdit", false);
                startActivity(intent);
                list.clear();
            }
        });
        dialog.report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent report = new Intent(getActivity(), ReportIllegalActivity.class);
                // Reports the dream identified by mid, with report type and mode both fixed at 1.
                report.putExtra("reporttype", 1);
                report.putExtra("postid", mid);
                report.putExtra("mode", 1);
                report.putExtra("globalkey", Login.instance().globalkey);
                startActivity(report);
            }
        });
        mWindow.setAttributes(lp);
        dialog.show();
        // Listeners can be set after show because they run only when a button is pressed.
        dialog.putBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //回复，因该跳转到写梦的界面
                dream.toMe = false;
                // Type 1 marks the reply as text; this edits the shared dream field, not a copy.
                dream.type = 1;
                Intent intent = new Intent(getActivity(), AnswerDreamActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("content", dream);
                //还有发过来的内容
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // replyButton only closes the dialog; the reply itself is started from putBack.
        dialog.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 音频显示的dialog
     */
    public void showVioceDialog(String content, String name, String place,
                                String distance, final String url, int sex, int mid,
                                final String voiceurl) {
        // The voice URL is given to the dialog here and again to playVoice on each tap of
        // playView.
        final DreamPlayVoiceDialog dialog = new DreamPlayVoiceDialog((MainDream) getActivity(), voiceurl);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = 820;
        lp.alpha = 1.0f;

        dialog.name.setText(name);
        dialog.place.setText(place);
        dialog.distance.setText(distance);
        int sexRes = (sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
        dialog.sexIv.setImageResource(sexRes);
        ImageLoader.getInstance().displayImage(url, dialog.avater, ImageLoadTool.optionsAvatar);
        dialog.avater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(url);
                intent.putExtra("mArrayUri", list);
                intent.putExtra("mPagerPosition", 0);
                intent.putExtra("needEdit", false);
                startActivity(intent);
                list.clear();
            }
        });

        mWindow.setAttributes(lp);
        dialog.show();
        dialog.putBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //回复，因该跳转到写梦的界面
                dream.toMe = false;
                // Type 2 marks the reply as voice.
                dream.type = 2;
                Intent intent = new Intent(getActivity(), AnswerDreamActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("content", dream);
                //还有发过来的内容
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.playVoice(voiceurl);
            }
        });
    }

    /**
     * 收到图片，文字，和音频的dialog
     */
    public void showContentPicVioceDialog(Dream dream, String content, String name, String place,
                                          String distance, final String url, int sex, int mid,
                                          final String voiceurl) {
        // Mixed dialog. The dream parameter decides which parts are visible; showDialogType passes
        // the field itself, so it is the same object the putBack handler edits.
        final DreamContentVoiceTextDialog dialog = new DreamContentVoiceTextDialog(
                (MainDream) getActivity(), voiceurl);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = 820;
        lp.alpha = 1.0f;

        dialog.name.setText(name);
        dialog.place.setText(place);
        dialog.distance.setText(distance);
        int sexRes = (sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
        dialog.sexIv.setImageResource(sexRes);
        ImageLoader.getInstance().displayImage(url, dialog.avater, ImageLoadTool.optionsAvatar);
        dialog.avater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(url);
                intent.putExtra("mArrayUri", list);
                intent.putExtra("mPagerPosition", 0);
                intent.putExtra("needEdit", false);
                startActivity(intent);
                list.clear();
            }
        });
        Log.e("[zozo]", "66要显示图片" + dream.showfourpicurl);
        // showfourpicurl holds picture paths joined by commas; empty hides the grid. For
        // "a.jpg,b.jpg" the split gives two cells; String.split drops trailing empty pieces, so
        // "a.jpg," gives one.
        if (dream.showfourpicurl.isEmpty()) {
            dialog.gridView.setVisibility(View.GONE);
        } else {
            final ArrayList<String> list = new ArrayList<>();
            dialog.gridView.setVisibility(View.VISIBLE);
            if (!dream.showfourpicurl.contains(",")) {
                list.add(dream.showfourpicurl);
            } else {
                Log.e("[zozo]", "要显示图片");
                String[] layer = dream.showfourpicurl.split(",");
                for (int i = 0; i < layer.length; i++) {
                    list.add(layer[i]);
                }
            }
            Dreamshowpictureadapter adapter = new Dreamshowpictureadapter(list, getActivity(), imageWidth, picSize);
            dialog.gridView.setAdapter(adapter);
            dialog.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Only the tapped picture is opened, after WebMgr.composeDreamPath turns its
                    // list entry into the path given to the pager.
                    String curUrl = WebMgr.composeDreamPath(list.get(position));
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    ArrayList<String> listImage = new ArrayList<String>();
                    listImage.add(curUrl);
                    intent.putExtra("mArrayUri", listImage);
                    intent.putExtra("mPagerPosition", 0);
                    intent.putExtra("needEdit", false);
                    startActivity(intent);
                    listImage.clear();
                }
            });
        }
        // The play button shows only when the dream has a voice URL; pressing buttonFloating
        // starts playback.
        if (dream.voiceurl.isEmpty()) {
            dialog.playView.setVisibility(View.GONE);
        } else {
            dialog.playView.setVisibility(View.VISIBLE);
        }
        // Visibility follows dream.content while the text comes from the content parameter;
        // showDialogType passes dream.content for both.
        if (dream.content.isEmpty()) {
            dialog.textViewContent.setVisibility(View.GONE);
        } else {
            dialog.textViewContent.setVisibility(View.VISIBLE);
            dialog.textViewContent.setText(content);
        }

        mWindow.setAttributes(lp);
        dialog.show();
        dialog.putBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //回复，因该跳转到写梦的界面，type 1是文字,2是语音，3是图片加文字加语音
                DreamExchangeFragment.this.dream.toMe = false;
                // Type follows the first non-empty part in the order text, voice, pictures: a
                // dream with text and pictures is answered as type 1, and if all three are empty
                // type keeps its previous value.
                if (!DreamExchangeFragment.this.dream.content.isEmpty()) {
                    DreamExchangeFragment.this.dream.type = 1;
                } else if (!DreamExchangeFragment.this.dream.voiceurl.isEmpty()) {
                    DreamExchangeFragment.this.dream.type = 2;
                } else if (!DreamExchangeFragment.this.dream.showfourpicurl.isEmpty()) {
                    DreamExchangeFragment.this.dream.type = 3;
                }
                Intent intent = new Intent(getActivity(), AnswerDreamActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("content", DreamExchangeFragment.this.dream);
                //还有发过来的内容
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.buttonFloating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.playVoice(voiceurl);
            }
        });
    }


    /**
     * Sends a pickupmx request with the login key and session, the sex stored on MainDream and the
     * current area; the reply is handled in parseJson below.
     */
    private void sendRequest() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "pickupmx");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        Log.e("[ZOZO]", "hometown_area" + Login.instance().curLoginUser.hometown_area);
        params.put("sex", activity.sex);
        params.put("area", area);
        Log.e("[ZOZO]", "获取梦想params:" + params);
        // Status 1 carries a dream in data, 1100 means today's catches are used up, 1101 means
        // there is no dream to pick up, 1106 shows the star picture and a try-again alert, and any
        // other status shows the network-failure toast.
        WebMgr.instance().request_catchDreamWithZip(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int errorNo) {
                // Hides the progress bar before any check, so every result path leaves it hidden.
                showProgressBar(false);
                // A nonzero errorNo means the request itself failed; json is not read then.
                if (errorNo != 0) {
                    showMiddleToast("请求失败，请检查网络");
                    return;
                }
                Log.e("[ZOZO]", "获取梦想:" + json);
                int status = json.optInt("status");
                if (status == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // Fills the shared dream field from data; values from the previous pick-up
                        // are overwritten by whatever fromJosn sets.
                        dream.fromJosn(data);
                        String place = "";
                        // Area 0 leaves place empty. Otherwise a province and city text containing
                        // one of the four municipality names collapses to that municipality's
                        // name, and any other region shows only the city name.
                        if (dream.area != 0) {
                            AddressMgr.CityMapIndex index = AddressMgr.instance(getActivity()).queryCity(dream.area);
                            place = index.prov + " " + index.city;
                            if (place.contains("北京")) {
                                place = "北京市";
                            } else if (place.contains("上海")) {
                                place = "上海市";
                            } else if (place.contains("重庆")) {
                                place = "重庆市";
                            } else if (place.contains("天津")) {
                                place = "天津市";
                            } else {
                                place = index.city;
                            }
                        }
                        LatLng latLng = new LatLng(dream.latitude, dream.longitud);
                        LatLng myCurrent = SettingMgr.instance(getActivity()).currentLocation;
                        // AMapUtils.calculateLineDistance gives straight-line metres between the
                        // dream's coordinates and the location stored in SettingMgr. For example
                        // 850.6 becomes "850米" through the int cast, and 2345 becomes 2.345 then
                        // "2.3公里".
                        float distance = AMapUtils.calculateLineDistance(latLng, myCurrent);
                        String description = "";
                        if (distance < 1000) {
                            description = (int) distance + "米";
                        } else {
                            distance = distance / 1000;
                            description = String.format("%.1f公里", distance);
                        }
                        // The cloud and plane show for 400 ms; modes 1 to 6 pick the plane
                        // picture, and any other mode keeps whatever image the view last had.
                        backdreamIm.setVisibility(View.VISIBLE);
                        typePlanIm.setVisibility(View.VISIBLE);
                        if (dream.mode == 1) {
                            typePlanIm.setImageResource(R.drawable.keji0018);
                        } else if (dream.mode == 2) {
                            typePlanIm.setImageResource(R.drawable.hj1_2);
                        } else if (dream.mode == 3) {
                            typePlanIm.setImageResource(R.drawable.zfj_3);
                        } else if (dream.mode == 4) {
                            typePlanIm.setImageResource(R.drawable.zhandouji0018);
                        } else if (dream.mode == 5) {
                            typePlanIm.setImageResource(R.drawable.zsj0018);
                        } else if (dream.mode == 6) {
                            typePlanIm.setImageResource(R.drawable.hj2_2);
                        }
                        final String finalPlace = place;
                        final String finalDistance = description;
                        // After the delay the pictures are hidden and the dialog opened with place
                        // and distance fixed now; the task is dropped if the fragment detaches
                        // first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                typePlanIm.setVisibility(View.GONE);
                                backdreamIm.setVisibility(View.GONE);
                                showDialogType(finalPlace, finalDistance);
                            }
                        }, 400);


                    } else {
                        showMiddleToast("请求失败，请检查网络");
                    }
                } else if (status == 1100) {
                    // Both buttons of this alert only close it.
                    showDialog("", "今天抓飞机的机会用完了", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    }, "确定", "");
                    return;
                } else if (status == 1101) {
                    showMiddleToast("暂无梦想数据");
                    return;
                } else if (status == 1106) {
                    // The cloud and star show for 400 ms even while the alert stays open; the
                    // alert buttons hide them again, which has no further effect once the delayed
                    // task has run.
                    backdreamIm.setVisibility(View.VISIBLE);
                    typePlanIm.setVisibility(View.VISIBLE);
                    showDialog("", "这次您还没有加油哦，再来一次吧", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            typePlanIm.setVisibility(View.GONE);
                            backdreamIm.setVisibility(View.GONE);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            typePlanIm.setVisibility(View.GONE);
                            backdreamIm.setVisibility(View.GONE);
                        }
                    }, "确定", "");
                    typePlanIm.setImageResource(R.drawable.star2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            typePlanIm.setVisibility(View.GONE);
                            backdreamIm.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    // Unknown statuses are reported the same way as a failed request.
                    showMiddleToast("请求失败，请检查网络");
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Picks a dialog from which parts are empty. No voice and no pictures gives the text dialog
     * even when the text is empty too; only voice gives the voice dialog; anything else, for
     * example text plus voice, gives the mixed dialog. The single & evaluates both sides, which
     * gives the same result as && here.
     */
    public void showDialogType(String place, String description) {
        if (dream.voiceurl.isEmpty() & dream.showfourpicurl.isEmpty()) {
            Log.e("[zozo]", "只是内容");
            showDialog(dream.content, dream.name, place, description, dream.avatar,
                    dream.sex, dream.mid);
        } else if (dream.content.isEmpty() & dream.showfourpicurl.isEmpty()) {
            Log.e("[zozo]", "只是语音");
            showVioceDialog(dream.content, dream.name, place, description, dream.avatar,
                    dream.sex, dream.mid, dream.voiceurl);
        } else {
            Log.e("[zozo]", "什么都有");
            showContentPicVioceDialog(dream, dream.content, dream.name, place, description, dream.avatar,
                    dream.sex, dream.mid, dream.voiceurl);
        }
    }

    /**
     * Sets area from the province and city of a successful location lookup; a failed lookup leaves
     * area unchanged. For the four municipalities the first region listed under the province is
     * used; for other provinces the city name must match a listed city exactly, and with no match
     * area keeps its previous value.
     */
    @Override
    public void QueryCurrentLocationCompletion(LatLng latLng, String prov, String city,
                                               boolean success) {
        if (success) {
            ArrayList<AddressMgr.CityMapIndex> list = AddressMgr.instance(getActivity()).mapProv.get(prov);
            if (prov.equals("上海市")) {
                area = list.get(0).lid;
                return;
            }
            if (prov.equals("北京市")) {
                area = list.get(0).lid;
                return;
            }
            if (prov.equals("天津市")) {
                area = list.get(0).lid;
                return;
            }
            if (prov.equals("重庆市")) {
                area = list.get(0).lid;
                return;
            }
            // Same lookup as list, repeated for provinces that are not municipalities.
            ArrayList<AddressMgr.CityMapIndex> citylist = AddressMgr.instance(getActivity()).mapProv.get(prov);
            for (int i = 0; i < citylist.size(); i++) {
                Log.e("[ZOZO]", "citylist" + citylist.get(i).city);
                if (city.equals(citylist.get(i).city)) {
                    area = citylist.get(i).lid;
                    return;
                }
            }
        }
    }

}
