/*
 * Activity base that owns an ArbLang translator and rewrites on-screen text through it. The
 * setElement overloads walk a view tree from a container downward, each following only the child
 * types it knows, and replace the text of every Button or TextView reached with langToLang of that
 * text. The getLang overloads translate single strings or resource ids and fall back to the
 * untranslated input when no translator is set or conversion throws. Every failure is caught and
 * logged with a numbered tag instead of propagating.
 */
package com.dalvevex.arbactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class ArbLangActivity extends ArbBaseActivity{
     /**
     * **********************************************************************
     * هذا الكلاس خاص تتحويل لغات واجهة العستخدم الى العربية أنكيلية و فرنسية
     * **********************************************************************
     */
    public ArbLang lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translator exists only after onCreate; until then the getLang calls return their
        // input unchanged.
        lang=  new ArbLang(this);
    }

    /**
     * تحميل اللغة
     *
     * @param arbLang اللغة
     * @param layoutLang الشاشة
     */
    public void setLayoutLang(ArbLang arbLang, final LinearLayout layoutLang) {
        lang = arbLang;
        // The walk calls setText, so it is posted to the UI thread; this lets setLayoutLang be
        // called from any thread, while lang itself is replaced at once.
        runOnUiThread(new Runnable() {
            public void run() {
                setElement(layoutLang);

            }
        });
    }
    public String getLang(String source){
        try {
            if (lang == null) return source;
            else                return lang.langToLang(source);
        }
        catch (Exception e){ArbLangGlobal.addError("ArbActivity 016",e);}
        // Reached only when langToLang threw; the caller gets the original text back.
        return source;
    }
    public String getLang(int id){
        try {
            if (lang == null) return getString(id);
            else              return lang.langToLang(id);
        }
        catch (Exception e){ArbLangGlobal.addError("ArbActivity 017",e);}

        return getString(id);
    }
    public String getLang(ArbLang.TConvertType convert,String source){
        try {
            if (lang == null) return source;
            else              return lang.langToLang(convert,source);

        }
        catch (Exception e){ArbLangGlobal.addError("ArbActivity 018",e);}

        return source;
    }
    /**************Start Child*************/
    public void setElement(ScrollView LayoutSc) {
        try {
            // Only LinearLayout children are followed; text views placed directly in the scroll
            // view are not translated.
            int  count= LayoutSc.getChildCount();
            for (int i=0;i< count;i++){
                View view= LayoutSc.getChildAt(i);
                if (view instanceof LinearLayout)        setElement((LinearLayout) view);
            }
        }catch (Exception e){ArbLangGlobal.addError("ArbActivity 011",e);}
    }
    public void setElement(TabHost LayoutSc) {
        try {
            // TabWidget and FrameLayout children are followed; anything else directly under the
            // TabHost is skipped.
            int  count= LayoutSc.getChildCount();
            for (int i=0;i< count;i++){
                View view= LayoutSc.getChildAt(i);
                if (view instanceof TabWidget)           setElement((TabWidget) view);
                else if (view instanceof FrameLayout)    setElement((FrameLayout) view);
            }
        }catch (Exception e){ArbLangGlobal.addError("ArbActivity 012",e);}
    }
    public void  setElement(TabWidget LayoutSc) {
        try {
            int  count= LayoutSc.getChildCount();
            for (int i=0;i< count;i++){
                View view= LayoutSc.getChildAt(i);
                if (view instanceof FrameLayout)           setElement((FrameLayout) view);
            }
        }catch (Exception e){ArbLangGlobal.addError("ArbActivity 013",e);}
    }
    public void setElement(FrameLayout LayoutSc) {
        try {
            // Only LinearLayout children are followed, so a ScrollView or TabHost placed directly
            // in a FrameLayout is not visited.
            int  count= LayoutSc.getChildCount();
            for (int i=0;i< count;i++){
                View view= LayoutSc.getChildAt(i);
                if (view instanceof LinearLayout)         setElement((LinearLayout) view);
            }
        }catch (Exception e){ArbLangGlobal.addError("ArbActivity 014",e);}
    }
    public void setElement(LinearLayout LayoutSc) {
        try {
                // Uses lang without a null check: if lang is null the first Button or TextView
                // throws, the catch logs tag 019, and the remaining children of this layout are
                // skipped, though nested layouts already handled keep their translation.
                int  count= LayoutSc.getChildCount();
                for (int i=0;i< count;i++){
                    View view= LayoutSc.getChildAt(i);

                    // Order matters: TabHost is a FrameLayout, so it is tested first, and
                    // TabWidget, a LinearLayout, is tested before LinearLayout. A ScrollView is
                    // also a FrameLayout and lands in the FrameLayout branch, which likewise
                    // follows only LinearLayout children, so the result is the same; Button is a
                    // TextView and both branches do the same replacement.
                    if      (view instanceof TabHost     )setElement((TabHost) view);
                    else  if(view instanceof FrameLayout )setElement((FrameLayout) view);
                    else  if(view instanceof TabWidget   )setElement((TabWidget) view);
                    else  if(view instanceof ScrollView  )setElement((ScrollView) view);
                    else  if(view instanceof LinearLayout)setElement((LinearLayout) view);
                    else  if(view instanceof Button      ){
                        Button button = (Button) view;
                        String text = button.getText().toString();
                        button.setText(lang.langToLang(text));
                    }
                    else  if(view instanceof TextView    ){
                        TextView textView= (TextView) view;
                        String text = textView.getText().toString();
                        textView.setText(lang.langToLang(text));
                    }
                }

        }catch (Exception e){ArbLangGlobal.addError("ArbActivity 019",e);}
    }
}
