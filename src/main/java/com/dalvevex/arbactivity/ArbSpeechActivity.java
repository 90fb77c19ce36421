/*
 * Activity that reads text aloud with two TextToSpeech engines, each tied to its own language in
 * typeLang1 and typeLang2. Both engines are created in onCreate with this activity as their init
 * listener. On success, onInit sets the language on both engines through loadSpeechLang and stores
 * whether each one found a voice. speakOut sends text to the first or second engine, only if that
 * engine's flag is set, at a speed derived from rateSpeak, and onDestroy stops and shuts down
 * both.
 */
package com.dalvevex.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.dalvevex.arbstandard.R;

import java.util.Locale;

/*************************************
 * هذا الكلاس خاص تصويت اي كلمة
 * **********************************
 */
@SuppressWarnings("WeakerAccess")
public class ArbSpeechActivity extends ArbLangActivity
                        implements TextToSpeech.OnInitListener
{
    /*****************************
     * تعرف على اللغة مكان التحويل
     * ***************************
     */
    public enum TLanguage  {None,English,Arabic,French,
                            /**
                             * None has no branch in loadSpeechLang, so an engine set to it never
                             * gets a voice and never speaks.
                             */
                            German,Italian,Spanish,Turkish,Swedish}

    /*****************************************
     * يقوم بالنطق
     * ***************************************
     */
    public TextToSpeech tts1;
    private TextToSpeech tts2;

    /*****************************************
     * سرعة النطق
     * ***************************************
     */
    public int rateSpeak = 10;
    /*****************************************
     * ليشير الى ان ملف النطق محمل
     * ***************************************
     */
    public boolean isFindSpeech1= false;
    /**
     * Set by onInit; speakOut stays silent on the matching engine while the flag is false,
     * including before initialisation finishes.
     */
    public boolean isFindSpeech2= false;
    /*****************************************
     * نوع اللغة المرجو تحويلها
     * ***************************************
     */
    public TLanguage typeLang1= TLanguage.English;
    /**
     * With the default None the second engine is created but loadSpeechLang returns false for it,
     * so speakOut(text, true) does nothing unless a language is set before onInit runs.
     */
    public TLanguage typeLang2= TLanguage.None;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same listener serves both engines, so onInit can run twice, and each successful run
        // sets the languages of both engines again, showing the loaded-language toast each time.
        tts1 = new TextToSpeech(this, this);
        tts2 = new TextToSpeech(this, this);
    }


    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts1 != null) {
            // stop ends any utterance in progress before shutdown releases the engine;
            // super.onDestroy comes last.
            tts1.stop();
            tts1.shutdown();
        }
        if (tts2 != null) {
            tts2.stop();
            tts2.shutdown();
        }
        super.onDestroy();
    }


    /**
     * Each branch tries a first locale and, only when setLanguage reports missing data or an
     * unsupported language, one fallback; any other result counts as found, and a toast is shown
     * only then. The parameter shadows the field typeLang1, so the language comes from the
     * argument. E.g. English with US unsupported and UK available returns true and shows the
     * English toast.
     */
    public boolean loadSpeechLang(TextToSpeech speechTTS, TLanguage typeLang1){
        boolean isFindSpeech= false;
        if      (typeLang1== TLanguage.English){
            int result = speechTTS.setLanguage(Locale.US);  // Locale.US   Locale.UK
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
                {int result2= speechTTS.setLanguage(Locale.UK);
                    if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                    {
                        isFindSpeech=false;
                    }
                 else isFindSpeech=true;
                }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_english);
        }
        else if (typeLang1== TLanguage.Arabic){
            int result= speechTTS.setLanguage(new Locale("ar", "Ar"));
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
               {int result2= speechTTS.setLanguage(new Locale("ar", "Ar"));
                   if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                   {
                       isFindSpeech=false;
                   }
                   else isFindSpeech=true;
               }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_arabic);
        }
        else if (typeLang1== TLanguage.French){
            int result= speechTTS.setLanguage(Locale.FRENCH);  // Locale.FRENCH   Locale.FRANCE
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(Locale.FRANCE);
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_french);
        }
        else if (typeLang1== TLanguage.German){
            int result= speechTTS.setLanguage(Locale.GERMAN);  // Locale.GERMAN   Locale.GERMANY
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(Locale.GERMANY);
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_german);
        }
        else if (typeLang1== TLanguage.Italian){
            int result= speechTTS.setLanguage(Locale.ITALIAN);  // Locale.ITALIAN   Locale.ITALY
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(Locale.ITALY);
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_italian);
        }
        else if (typeLang1== TLanguage.Spanish){
            int result= speechTTS.setLanguage(new Locale("es", "ES"));
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(new Locale("spa", "ESP"));
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_spanish);
        }

        else if (typeLang1== TLanguage.Turkish){
            int result= speechTTS.setLanguage(new Locale("tr", "TR"));
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(new Locale("tr", "TR"));
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_turkish);
        }
        else if (typeLang1== TLanguage.Swedish){
            int result= speechTTS.setLanguage(new Locale("sv", "SE"));
            if ( (result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
            {int result2= speechTTS.setLanguage(new Locale("sw", "SW"));
                if ( (result2 == TextToSpeech.LANG_MISSING_DATA) || (result2 == TextToSpeech.LANG_NOT_SUPPORTED))
                {
                    isFindSpeech=false;
                }
                else isFindSpeech=true;
            }
            else  isFindSpeech=true;

            if(isFindSpeech)    showSpeechMes(R.string.arb_swedish);
        }
        return isFindSpeech;
    }
    /************************************
     * هنا يتم التأكد من وجود وظيفة نطق
     *
     * Initializing TextToSpeech Service
     * **********************************
     */
    @Override
    public void onInit(int status) {
        // On any status other than SUCCESS both flags keep their previous values, false unless an
        // earlier init succeeded.
        if (status == TextToSpeech.SUCCESS) {
           isFindSpeech1=  loadSpeechLang(tts1 , typeLang1);
           isFindSpeech2=  loadSpeechLang(tts2 , typeLang2);
        }
    }

    private void showSpeechMes(int id) {
        // Shows the load-audio message, a space and the language name, e.g. the arb_english
        // string.
        Toast.makeText(this ,getString(R.string.arb_load_audio_files)+" " +getString(id) , Toast.LENGTH_SHORT).show();
    }

    /*****************************************
     * الكلمة التي يرجو النطق في
     * ***************************************
     * @param text
     */
    public void speakOut(String text , boolean isSpeak2) {
        // rateSpeak is in tenths of normal speed: 10 gives 1.0, 15 gives 1.5, 5 gives 0.5, and 0
        // is raised to 1, giving 0.1.
        float rate= rateSpeak;
        if(rate==0)   rate= 1;
        float spRete= (float) rate/10.00f;

        if(isSpeak2){
            if(isFindSpeech2) {
                // The rate is sent only when rateSpeak is not 10, so setting rateSpeak back to 10
                // leaves the engine at whatever rate it was last given.
                if (rateSpeak!=10) tts2.setSpeechRate(spRete);

                // QUEUE_FLUSH drops anything still queued or speaking on this engine so the new
                // text starts at once.
                tts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        else{
            if(isFindSpeech1) {
                if (rateSpeak!=10) tts1.setSpeechRate(spRete);

                tts1.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
    public void speakOut(String text) {
        // Defaults to the first engine.
        speakOut( text ,false);
    }
    /**********************
     * تحميل ملف اللغات
     * ********************
     */
    public void downloadSpeech() {
        try {
            Intent intent = new Intent();
            // This action asks the installed speech engine to offer its voice data download; if no
            // activity handles it, startActivity throws and the catch logs it.
            intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            startActivity(intent);
        }
        catch (Exception e) {ArbLangGlobal.addError("ArbActivity 005",e);}
    }
}
