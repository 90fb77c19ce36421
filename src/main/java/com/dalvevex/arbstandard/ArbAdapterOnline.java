/*
 * Shows ads from the ads table as a grid of boxes, skipping any ad whose package contains this
 * app's package name. The constructor reads the rows into Row and picks 3 or 4 columns from the
 * screen orientation. It then pads the last grid row by repeating ads from the start so that its
 * cells are filled. getView maps list position p to Row[p*columnCount] onward and fills each box
 * through setBoxInfo. setBoxInfo either sets a bundled drawable or asks getURLImage to load the
 * image from an images path derived from connectionURL. Tapping a box starts a market details
 * intent for that ad's package.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ArbAdapterOnline extends BaseAdapter {

    /**
     * A fixed capacity of 100 slots holds the filtered ads plus the padding copies. An index past
     * it throws, which the constructor's catch logs, and loading ends there.
     */
    public TRow[] Row = new TRow[100];
    private Activity act = null;
    /**
     * Boxes per list row: 4 in landscape and 3 in portrait, fixed at construction.
     */
    private int columnCount = 0;
    private int rowCount = 0;
    private String connectionURL = "";
    private ArbDownloadImage downloadImage = null;
    private String imageURL = "";
    private ArbDownloadImage.TBitmapField[] bmpField;

    public ArbAdapterOnline(
            ListView ListView1, ArbDbSQL ConDb, Activity act, String connectionURL) {

        try {
            this.connectionURL = connectionURL;
            this.act = act;
            // columnCount starts at 0, so getOrientation always runs, and the second check keeps 3
            // if it failed.
            if (columnCount == 0) getOrientation(act);
            if (columnCount == 0) columnCount = 3;
            String SQL;
            String Package = this.act.getPackageName();
            int i = -1, x = -1, c = 0;
            SQL = " select ID, Package, Name, Images from ads";
            ArbDbCursor Cu = ConDb.rawQuery(SQL);
            Cu.moveToFirst();
            while (!Cu.isAfterLast()) {
                // Ads whose Package column contains this app's package name are skipped.
                if (Cu.getStr(Cu.getColumnIndex("Package")).indexOf(Package) < 0) {
                    x++;
                    Row[x] = new TRow();
                    Row[x].Name = Cu.getStr(Cu.getColumnIndex("Name"));
                    Row[x].Package = Cu.getStr(Cu.getColumnIndex("Package"));
                    Row[x].ImageName = Cu.getStr(Cu.getColumnIndex("Images"));
                    Row[x].ImageID1 = ArbFile.getDrawableID(this.act, Cu.getStr(Cu.getColumnIndex("Images")));
                }
                Cu.moveToNext();
                c++;
                // Stops after 10000 rows and returns before rowCount is set, so the adapter then
                // reports no rows.
                if (c > 10000) return;
            }
            // x was the last filled index; after this step it is the number of ads.
            x = x + 1;

            // Rounds up. Example: 7 ads in 3 columns gives 7/3 = 2, and because 6 < 7 it becomes 3
            // rows.
            rowCount = x / columnCount;
            if (rowCount * columnCount < x) rowCount += 1;

            // Fill the last row by repeating entries from the start
            c = 0;
            // Continuing the example, 9 slots for 7 ads copies Row[0] into Row[7] and Row[1] into
            // Row[8].
            while (rowCount * columnCount > x) {
                i++;
                Row[x] = Row[i];
                x = x + 1;
                c++;
                if (c > 10000) return;
            }

        } catch (Exception EE) {
            ArbGlobal.addError("ArbAdapterOnline", EE);
        }
    }

    private void getOrientation(Activity act) {
        try {

            if (act.getResources().getDisplayMetrics().widthPixels > act.getResources().getDisplayMetrics().heightPixels) {
                columnCount = 4;
            } else {
                columnCount = 3;
            }
        } catch (Exception EE) {
            ArbGlobal.addError("ArbAdapterOnline", EE);
        }
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh box layout on each call, and the caller attaches its root to a column
     * container.
     */
    private BoxAds getBoxAds() {
        BoxAds Result = new BoxAds();

        LayoutInflater inflater = act.getLayoutInflater();
        View convertView = (View) inflater.inflate(R.layout.arb_row_more, null);
        Result.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        Result.textName = (TextView) convertView.findViewById(R.id.textName);
        Result.imageView = (ImageView) convertView.findViewById(R.id.imageIco);
        return Result;
    }

    /**
     * A null row gives a blank box with the default icon and tag -1, which ads_click ignores. The
     * image fields come from Row[index], the same entry getView passes as row. A non-zero ImageID1
     * sets a bundled drawable; otherwise the image is fetched by name.
     */
    public void setBoxInfo(BoxAds boxAds, TRow row, int index) {
        if (row != null) {
            boxAds.textName.setText(row.Name);
            boxAds.linearLayout.setTag(index);
            boxAds.linearLayout.setOnClickListener(new ads_click());

            boxAds.linearLayout.setBackgroundResource(R.drawable.arb_but_more);

            if (Row[index].ImageID1 != 0) {
                boxAds.imageView.setImageResource(Row[index].ImageID1);
            } else {
                getURLImage(boxAds.imageView, Row[index].ImageName, this);
            }
        } else {
            boxAds.textName.setText("");
            boxAds.imageView.setImageResource(R.drawable.ico);

            boxAds.linearLayout.setTag(-1);
            boxAds.linearLayout.setOnClickListener(new ads_click());


        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowAds schedule;
        try {

            LayoutInflater inflater = act.getLayoutInflater();

            // Recycled views keep their RowAds holder in the tag, so boxes are built only for new
            // views, and their number depends on columnCount.
            if (convertView != null) {
                schedule = (RowAds) convertView.getTag();
            } else {
                schedule = new RowAds();
                convertView = (View) inflater.inflate(R.layout.arb_box_more, null);
                schedule.ads1 = getBoxAds();
                schedule.ads1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn1);
                schedule.ads1.linearIn.addView(schedule.ads1.linearLayout);
                if (columnCount >= 2) {
                    schedule.ads2 = getBoxAds();
                    schedule.ads2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn2);
                    schedule.ads2.linearIn.addView(schedule.ads2.linearLayout);
                    convertView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
                }

                if (columnCount >= 3) {
                    schedule.ads3 = getBoxAds();
                    schedule.ads3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn3);
                    schedule.ads3.linearIn.addView(schedule.ads3.linearLayout);
                    convertView.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
                }

                if (columnCount >= 4) {
                    schedule.ads4 = getBoxAds();
                    schedule.ads4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn4);
                    schedule.ads4.linearIn.addView(schedule.ads4.linearLayout);
                    convertView.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
                }


                convertView.setTag(schedule);
            }

            // Example: position 2 with 4 columns reads Row[8] to Row[11].
            int index = position * columnCount;
            setBoxInfo(schedule.ads1, Row[index], index);

            if (columnCount >= 2) setBoxInfo(schedule.ads2, Row[index + 1], index + 1);
            if (columnCount >= 3) setBoxInfo(schedule.ads3, Row[index + 2], index + 2);
            if (columnCount >= 4) setBoxInfo(schedule.ads4, Row[index + 3], index + 3);

        } catch (Exception EE) {
            ArbGlobal.addError("ArbAdapterOnline", EE);
        }
        return convertView;
    }

    private class ads_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Row index set by setBoxInfo, and -1 marks an empty box.
            int Tag = (Integer) v.getTag();

            if (Tag >= 0) {
                String Url = "market://details?id=" + Row[Tag].Package;

                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                act.startActivity(gotoMarket);
            }
        }
    }

    /**
     * The downloader is created once, on the first ad without a bundled drawable. Its base URL is
     * connectionURL with "/index.php" replaced by "/images/". When loadImageOffline reports
     * success nothing more is done; otherwise the download is handed the adapter.
     */
    private void getURLImage(ImageView imageView, String imageName, BaseAdapter adapter) {
        try {

            if (this.downloadImage == null) {
                bmpField = new ArbDownloadImage.TBitmapField[100];
                imageURL = connectionURL.replace("/index.php", "/images/");
                this.downloadImage = new ArbDownloadImage();
                this.downloadImage.isSaveImage = false;
                this.downloadImage.excute(act, imageURL, "ads", act.getPackageName());
            }

            if (this.downloadImage.loadImageOffline(imageView, imageName)) return;

            this.downloadImage.getURLImage(bmpField, imageView, imageName, adapter);

        } catch (Exception EE) {
            ArbGlobal.addError("ArbAdapterOnline", EE);
        }
    }

    /**
     * Holder for one list row; ads2 to ads4 stay null when columnCount is below their number.
     */
    private class RowAds {
        BoxAds ads1;
        BoxAds ads2;
        BoxAds ads3;
        BoxAds ads4;
    }

    /**
     * linearIn is the column container in the row layout, and linearLayout is the inflated box
     * root that carries the tag and click listener.
     */
    private class BoxAds {
        TextView textName;
        LinearLayout linearIn;
        LinearLayout linearLayout;
        ImageView imageView;
    }

    /**
     * One ad; an ImageID1 of 0 sends setBoxInfo down the image download path.
     */
    private class TRow {
        public String Package = "";
        public String Name = "";
        public int ImageID1 = 0;
        public String ImageName = "";
    }
}
