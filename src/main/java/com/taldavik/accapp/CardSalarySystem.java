/*
 * Shows and edits one row of the SalarySystem table as an Android form covering the salary basis,
 * working hours and days, overtime, delay brackets, holidays, upgrades, incentives and allowances.
 * loadCreate inflates the layout, and startSetting looks up every widget, builds four tabs, sets
 * permissions and wires the radio pairs that show or hide whole sections. As overrides of
 * ArbDbCardGeneral, setStartFields declares the 56 columns, clearRow resets the form to defaults,
 * getRecordFiled copies a cursor row into the widgets, and addAndModifiedRowFiled binds the
 * widgets into a statement in the declared column order. After any bulk change to the radios,
 * changeAll brings the visible sections back in line with what is checked.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Every widget field below stays null until startSetting assigns it, and every other method here
 * uses them without a null check, so startSetting has to run first.
 */
public class CardSalarySystem extends ArbDbCardGeneral {

    private ArbDBEditText editSalary; // الراتب
    private ArbDBEditText editHoursDay; // عدد ساعات العمل في اليوم
    private ArbDBEditText editHoursMonth; // عدد ساعات العمل في الشهر
    private ArbDBEditText editUnityProductivityEquivalent; // وحدة الأداء تساوي
    private TimeEdit editStartTime; // وقت البدء
    private TimeEdit editEndTime; // وقت الانتهاء

    /**
     * Most of these radios come in pairs backed by one stored flag column, and the
     * additional-system radios form a three-way choice backed by one int column; getRecordFiled
     * and addAndModifiedRowFiled define each mapping.
     */
    private RadioButton radioPersonnelSystem; // نظام الرواتب
    private RadioButton radioProducersSystem; // نظام أجرة المنتجين
    private RadioButton radioWorkHoursSystem; // يوجد مسموح ساعات عمل
    private RadioButton radioWorkWithoutHoursSystem; // لا يوجد مسموح ساعات عمل
    private RadioButton radioOvertimeHoursSystem; // يوجد نظام إضافي لساعات العمل
    private RadioButton radioWorkingHoursWithoutOvertimeSystem; // لا يوجد نظام إضافي لساعات العمل
    /**
     * radioSystemHour and radioSystemFlour share the IsSystemHour column: 1 checks
     * radioSystemHour, 0 checks radioSystemFlour.
     */
    private RadioButton radioSystemHour;
    private RadioButton radioSystemFlour;
    private RadioButton radioWorkDelaySystem; // يوجد نظام تأخير
    private RadioButton radioWorkWithoutDelaySystem; // لا يوجد نظام تأخير
    private RadioButton radioRecordSystemDelayed; // نظام المسجل المتأخر
    private RadioButton radioNormalDelaySystem; // نظام التأخير العادي
    private RadioButton radioUseAdditionalSystemTime; // الاستعانة بالنظام الإضافي الساعي
    private RadioButton radioUseAdditionalSystemDay; // الاستعانة بالنظام الإضافي اليومي
    private RadioButton radioUseAdditionalSystemMonth; // الاستعانة بالنظام الإضافي الشهري
    private RadioButton radioWorkingHolidaySystem; // يوجد نظام للعطل
    private RadioButton radioWorkingWithoutHolidaySystem; // لا يوجد نظام للعطل
    private RadioButton radioInYear; // ضمن السنة
    private RadioButton radioSpreadMonths; // منتشر على أشهر
    private RadioButton radioWorkUpgradeSystem; // يوجد مسموح الترفيع
    private RadioButton radioWorkWithoutUpgradingSystem; // لا يوجد مسموح الترفيع
    private RadioButton radioWorkIncentivesSystem; // يوجد مسموح الحوافز
    private RadioButton radioWorkWithoutIncentiveSystem; // لا يوجد مسموح حوافز
    private RadioButton radioMonthly; // دوره شهرية
    private RadioButton radioWorkingDays; // دوره يوم عمل

    /**
     * Unlike the radio pairs, each checkbox has its own column, so any mix of checked boxes can be
     * saved.
     */
    private CheckBox checkCashAllowance; // يوجد مسموح نقدي
    private CheckBox checkSystem24Hours; // نظام أربع وعشرين ساعة
    /**
     * One boolean column per weekday; clearRow's default checks Saturday and Sunday and leaves the
     * other five cleared.
     */
    private CheckBox checkSaturday; // السبت
    private CheckBox checkSunday; // الأحد
    private CheckBox checkMonday; // الأثنين
    private CheckBox checkTuesday; // الثلاثاء
    private CheckBox checkWednesday; // الأربعاء
    private CheckBox checkThursday; // الخميس
    private CheckBox checkFriday; // الجمعة

    /**
     * Stored in the TransportationAllowance column, which is the last one in both the field list
     * and the bind order.
     */
    private ArbDBEditText editTransportationAllowance; // بدل مواصلات

    /**
     * Declared as String columns in setStartFields, but read with getStr and written with
     * getDouble like the other plain edits below.
     */
    private ArbDBEditText editDayOfficialWorking;
    private ArbDBEditText editDayHoliday;

    /**
     * Five numbered delay brackets, each a from, to and discount triple stored as
     * DelaySystemFromN, DelaySystemToN and DelaySystemDiscountN for N from 1 to 5.
     */
    private ArbDBEditText editDelaySystemFrom1; // من الساعة
    private ArbDBEditText editDelaySystemTo1; // إلى الساعة
    private ArbDBEditText editDelaySystemDiscount1; // التخفيض
    private ArbDBEditText editDelaySystemFrom2; // من الساعة
    private ArbDBEditText editDelaySystemTo2; // إلى الساعة
    private ArbDBEditText editDelaySystemDiscount2; // التخفيض
    private ArbDBEditText editDelaySystemFrom3; // من الساعة
    private ArbDBEditText editDelaySystemTo3; // إلى الساعة
    private ArbDBEditText editDelaySystemDiscount3; // التخفيض
    private ArbDBEditText editDelaySystemFrom4; // من الساعة
    private ArbDBEditText editDelaySystemTo4; // إلى الساعة
    private ArbDBEditText editDelaySystemDiscount4; // التخفيض
    private ArbDBEditText editDelaySystemFrom5; // من الساعة
    private ArbDBEditText editDelaySystemTo5; // إلى الساعة
    private ArbDBEditText editDelaySystemDiscount5; // التخفيض

    /**
     * The edits from here down are shown in the upgrade, incentive and cash-allowance sections;
     * Ratio, Condition, Qty and Meets each come as a numbered pair, 1 and 2, with one column per
     * edit.
     */
    private ArbDBEditText editCashAllowance; // المسموح النقدي
    private ArbDBEditText editMoreThan; // أكثر من
    private ArbDBEditText editNumberMonths; // عدد الأشهر
    private ArbDBEditText editRatio1; // النسبة
    private ArbDBEditText editRatio2; // النسبة
    private ArbDBEditText editCondition1; // شرط
    private ArbDBEditText editCondition2; // شرط
    private ArbDBEditText editQty1; // الكمية
    private ArbDBEditText editQty2; // الكمية
    private ArbDBEditText editMeets1; // يحقق
    private ArbDBEditText editMeets2; // يحقق

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_salary_system);

        startSetting();

    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.calculating_salary_system));

            // The table this card reads from and writes to; its columns are the ones listed in
            // setStartFields.
            this.tableName = "SalarySystem";

            // All three permissions are looked up under the same key, so this card's add, modify
            // and delete rights are managed together for that one key.
            this.isAdd = User.isAdd("card_salary_system");
            this.isModified = User.isModified("card_salary_system");
            this.isDelete = User.isDelete("card_salary_system");

            this.isImageCard = false;
            this.isColorCard = false;
            this.isOrderCard = true;

            editSalary = (ArbDBEditText) this.findViewById(R.id.editSalary);
            editHoursDay = (ArbDBEditText) this.findViewById(R.id.editHoursDay);
            editHoursMonth = (ArbDBEditText) this.findViewById(R.id.editHoursMonth);
            editUnityProductivityEquivalent = (ArbDBEditText) this.findViewById(R.id.editUnityProductivityEquivalent);

            // Each TimeEdit is handed this card through execute right after lookup, before
            // clearRow or getRecordFiled set a time on it.
            editStartTime = (TimeEdit) this.findViewById(R.id.editStartTime);
            editStartTime.execute(this);
            editEndTime = (TimeEdit) this.findViewById(R.id.editEndTime);
            editEndTime.execute(this);

            radioPersonnelSystem = (RadioButton) this.findViewById(R.id.radioPersonnelSystem);
            radioProducersSystem = (RadioButton) this.findViewById(R.id.radioProducersSystem);
            radioWorkHoursSystem = (RadioButton) this.findViewById(R.id.radioWorkHoursSystem);
            radioWorkWithoutHoursSystem = (RadioButton) this.findViewById(R.id.radioWorkWithoutHoursSystem);
            radioOvertimeHoursSystem = (RadioButton) this.findViewById(R.id.radioOvertimeHoursSystem);
            radioWorkingHoursWithoutOvertimeSystem = (RadioButton) this.findViewById(R.id.radioWorkingHoursWithoutOvertimeSystem);
            radioSystemHour = (RadioButton) this.findViewById(R.id.radioSystemHour);
            radioSystemFlour = (RadioButton) this.findViewById(R.id.radioSystemFlour);
            radioWorkDelaySystem = (RadioButton) this.findViewById(R.id.radioWorkDelaySystem);
            radioWorkWithoutDelaySystem = (RadioButton) this.findViewById(R.id.radioWorkWithoutDelaySystem);
            radioRecordSystemDelayed = (RadioButton) this.findViewById(R.id.radioRecordSystemDelayed);
            radioNormalDelaySystem = (RadioButton) this.findViewById(R.id.radioNormalDelaySystem);
            radioUseAdditionalSystemTime = (RadioButton) this.findViewById(R.id.radioUseAdditionalSystemTime);
            radioUseAdditionalSystemDay = (RadioButton) this.findViewById(R.id.radioUseAdditionalSystemDay);
            radioUseAdditionalSystemMonth = (RadioButton) this.findViewById(R.id.radioUseAdditionalSystemMonth);
            radioWorkingHolidaySystem = (RadioButton) this.findViewById(R.id.radioWorkingHolidaySystem);
            radioWorkingWithoutHolidaySystem = (RadioButton) this.findViewById(R.id.radioWorkingWithoutHolidaySystem);
            radioInYear = (RadioButton) this.findViewById(R.id.radioInYear);
            radioSpreadMonths = (RadioButton) this.findViewById(R.id.radioSpreadMonths);
            radioWorkUpgradeSystem = (RadioButton) this.findViewById(R.id.radioWorkUpgradeSystem);
            radioWorkWithoutUpgradingSystem = (RadioButton) this.findViewById(R.id.radioWorkWithoutUpgradingSystem);
            radioWorkIncentivesSystem = (RadioButton) this.findViewById(R.id.radioWorkIncentivesSystem);
            radioWorkWithoutIncentiveSystem = (RadioButton) this.findViewById(R.id.radioWorkWithoutIncentiveSystem);
            radioMonthly = (RadioButton) this.findViewById(R.id.radioMonthly);
            radioWorkingDays = (RadioButton) this.findViewById(R.id.radioWorkingDays);
            checkCashAllowance = (CheckBox) this.findViewById(R.id.checkCashAllowance);
            checkSystem24Hours = (CheckBox) this.findViewById(R.id.checkSystem24Hours);
            checkSaturday = (CheckBox) this.findViewById(R.id.checkSaturday);
            checkSunday = (CheckBox) this.findViewById(R.id.checkSunday);
            checkMonday = (CheckBox) this.findViewById(R.id.checkMonday);
            checkTuesday = (CheckBox) this.findViewById(R.id.checkTuesday);
            checkWednesday = (CheckBox) this.findViewById(R.id.checkWednesday);
            checkThursday = (CheckBox) this.findViewById(R.id.checkThursday);
            checkFriday = (CheckBox) this.findViewById(R.id.checkFriday);

            editDayOfficialWorking = (ArbDBEditText) this.findViewById(R.id.editDayOfficialWorking);
            editDayHoliday = (ArbDBEditText) this.findViewById(R.id.editDayHoliday);

            editDelaySystemFrom1 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemFrom1);
            editDelaySystemTo1 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemTo1);
            editDelaySystemDiscount1 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemDiscount1);
            editDelaySystemFrom2 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemFrom2);
            editDelaySystemTo2 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemTo2);
            editDelaySystemDiscount2 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemDiscount2);
            editDelaySystemFrom3 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemFrom3);
            editDelaySystemTo3 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemTo3);
            editDelaySystemDiscount3 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemDiscount3);
            editDelaySystemFrom4 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemFrom4);
            editDelaySystemTo4 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemTo4);
            editDelaySystemDiscount4 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemDiscount4);
            editDelaySystemFrom5 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemFrom5);
            editDelaySystemTo5 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemTo5);
            editDelaySystemDiscount5 = (ArbDBEditText) this.findViewById(R.id.editDelaySystemDiscount5);

            editCashAllowance = (ArbDBEditText) this.findViewById(R.id.editCashAllowance);
            editMoreThan = (ArbDBEditText) this.findViewById(R.id.editMoreThan);
            editNumberMonths = (ArbDBEditText) this.findViewById(R.id.editNumberMonths);
            editRatio1 = (ArbDBEditText) this.findViewById(R.id.editRatio1);
            editRatio2 = (ArbDBEditText) this.findViewById(R.id.editRatio2);
            editCondition1 = (ArbDBEditText) this.findViewById(R.id.editCondition1);
            editCondition2 = (ArbDBEditText) this.findViewById(R.id.editCondition2);
            editQty1 = (ArbDBEditText) this.findViewById(R.id.editQty1);
            editQty2 = (ArbDBEditText) this.findViewById(R.id.editQty2);
            editMeets1 = (ArbDBEditText) this.findViewById(R.id.editMeets1);
            editMeets2 = (ArbDBEditText) this.findViewById(R.id.editMeets2);


            editTransportationAllowance = (ArbDBEditText) this.findViewById(R.id.editTransportationAllowance);

        } catch (Exception e) {
            Global.addError("011", e);
        }

        // Tabs are built before the base setup runs, and the listeners below are attached only
        // after it.
        setTab();

        super.startSetting();

        // Each pair of radios calls the same change method whichever button is clicked, because
        // the method reads the checked state itself instead of trusting which button fired; for
        // example, clicking radioProducersSystem runs changeSystem, finds radioPersonnelSystem
        // unchecked and swaps the two panels.
        radioPersonnelSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSystem();
            }
        });

        radioProducersSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSystem();
            }
        });

        // The hours pair decides whether layoutFullHours is shown.
        radioWorkHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHours();
            }
        });

        radioWorkWithoutHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHours();
            }
        });

        // The overtime pair decides whether layoutFullOvertime is shown.
        radioOvertimeHoursSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOvertime();
            }
        });

        radioWorkingHoursWithoutOvertimeSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOvertime();
            }
        });

        // The delay pair decides whether layoutFullDelay, which holds the five brackets, is shown.
        radioWorkDelaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay();
            }
        });

        radioWorkWithoutDelaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay();
            }
        });

        // The holiday pair decides whether layoutFullHoliday is shown.
        radioWorkingHolidaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHoliday();
            }
        });

        radioWorkingWithoutHolidaySystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHoliday();
            }
        });

        // The upgrade pair decides whether layoutFullUpgrade is shown.
        radioWorkUpgradeSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUpgrade();
            }
        });

        radioWorkWithoutUpgradingSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUpgrade();
            }
        });

        // The incentive pair decides whether layoutFullIncentives is shown.
        radioWorkIncentivesSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeIncentives();
            }
        });

        radioWorkWithoutIncentiveSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeIncentives();
            }
        });

        // Passes the hours, delays and holidays layouts to the inherited gravityTextView; nothing
        // else in this class touches these three layouts.
        gravityTextView(R.id.layout_salary_system_hours); // الساعات
        gravityTextView(R.id.layout_salary_system_delays); // التأخير
        gravityTextView(R.id.layout_salary_system_holidays); // العطل

    }

    /**
     * Calls every visibility method in turn, because setChecked made in code does not run the
     * click listeners, so after clearRow or getRecordFiled the sections would otherwise stay as
     * the last click left them.
     */
    private void changeAll() {
        changeSystem();
        changeHours();
        changeOvertime();
        changeDelay();
        changeHoliday();
        changeUpgrade();
        changeIncentives();
    }

    /**
     * The producers and personnel panels are shown as opposites: with radioPersonnelSystem
     * checked, layoutFullPersonnel is visible and layoutFullProducers is gone, and the reverse
     * when it is unchecked.
     */
    private void changeSystem() {
        try {
            boolean isPersonnel = radioPersonnelSystem.isChecked();

            // GONE rather than INVISIBLE, so the hidden panel takes no space and the other panel
            // moves up into it.
            findViewById(R.id.layoutFullProducers).setVisibility(isPersonnel ? View.GONE : View.VISIBLE);
            findViewById(R.id.layoutFullPersonnel).setVisibility(isPersonnel ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("542", e);
        }
    }

    /**
     * Only the positive radio of the pair is read, so if neither radio is checked the section is
     * hidden, the same as choosing the negative option.
     */
    private void changeHours() {
        try {
            boolean isWorkHours = radioWorkHoursSystem.isChecked();
            findViewById(R.id.layoutFullHours).setVisibility(isWorkHours ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("543", e);
        }
    }

    /**
     * Like the other single-section methods, this shows the overtime section only while
     * radioOvertimeHoursSystem is checked and removes it from the layout otherwise.
     */
    private void changeOvertime() {
        try {
            boolean isOvertime = radioOvertimeHoursSystem.isChecked();
            findViewById(R.id.layoutFullOvertime).setVisibility(isOvertime ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("544", e);
        }
    }

    /**
     * The five delay brackets stay in their edits while the section is hidden, so they are still
     * bound and saved by addAndModifiedRowFiled.
     */
    private void changeDelay() {
        try {
            boolean isWorkDelay = radioWorkDelaySystem.isChecked();
            findViewById(R.id.layoutFullDelay).setVisibility(isWorkDelay ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("545", e);
        }
    }

    /**
     * Hiding the holiday section clears none of its widgets, so their values are still written
     * when the row is saved.
     */
    private void changeHoliday() {
        try {
            boolean isWorkHoliday = radioWorkingHolidaySystem.isChecked();
            findViewById(R.id.layoutFullHoliday).setVisibility(isWorkHoliday ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("546", e);
        }
    }

    /**
     * Shows the upgrade section only while radioWorkUpgradeSystem is checked; the values inside it
     * are kept and saved either way.
     */
    private void changeUpgrade() {
        try {
            boolean isWorkUpgrade = radioWorkUpgradeSystem.isChecked();
            findViewById(R.id.layoutFullUpgrade).setVisibility(isWorkUpgrade ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("547", e);
        }
    }

    /**
     * Shows the incentive section only while radioWorkIncentivesSystem is checked; as with the
     * other sections, its values are kept and saved either way.
     */
    private void changeIncentives() {
        try {
            boolean isWorkIncentives = radioWorkIncentivesSystem.isChecked();
            findViewById(R.id.layoutFullIncentives).setVisibility(isWorkIncentives ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Global.addError("548", e);
        }
    }

    @Override
    public void setStartFields() {

        // The four numeric inputs are declared as Price and are bound with bindDouble.
        addField("Salary", TTypeField.Price);
        addField("HoursDay", TTypeField.Price);
        addField("HoursMonth", TTypeField.Price);
        addField("UnityProductivityEquivalent", TTypeField.Price);
        // Start and end times go in DateTime columns, read with getDateTime and written with
        // bindDateTime.
        addField("StartTime", TTypeField.DateTime);
        addField("EndTime", TTypeField.DateTime);
        // Each radio pair is stored as one flag for its positive option; the negative option is
        // never stored and is derived on reading as the value 0.
        addField("IsPersonnelSystem", TTypeField.Boolean);
        addField("IsWorkHoursSystem", TTypeField.Boolean);
        addField("IsSaturday", TTypeField.Boolean);
        addField("IsSunday", TTypeField.Boolean);
        addField("IsMonday", TTypeField.Boolean);
        addField("IsTuesday", TTypeField.Boolean);
        addField("IsWednesday", TTypeField.Boolean);
        addField("IsThursday", TTypeField.Boolean);
        addField("IsFriday", TTypeField.Boolean);
        addField("IsOvertimeHoursSystem", TTypeField.Boolean);
        addField("IsSystemHour", TTypeField.Boolean);
        addField("IsWorkDelaySystem", TTypeField.Boolean);
        addField("IsRecordSystemDelayed", TTypeField.Boolean);
        // The only Int column, because it encodes a three-way choice: 0 for the hourly option, 1
        // for daily, 2 for monthly.
        addField("UseAdditionalSystem", TTypeField.Int);
        addField("IsWorkingHolidaySystem", TTypeField.Boolean);
        addField("IsInYear", TTypeField.Boolean);
        addField("IsWorkUpgradeSystem", TTypeField.Boolean);
        addField("IsWorkIncentivesSystem", TTypeField.Boolean);
        addField("IsMonthly", TTypeField.Boolean);
        addField("IsCashAllowance", TTypeField.Boolean);
        addField("IsSystem24Hours", TTypeField.Boolean);
        // The remaining columns are declared as String although addAndModifiedRowFiled binds every
        // one of them with bindDouble.
        addField("DayOfficialWorking", TTypeField.String);
        addField("DayHoliday", TTypeField.String);
        addField("DelaySystemFrom1", TTypeField.String);
        addField("DelaySystemTo1", TTypeField.String);
        addField("DelaySystemDiscount1", TTypeField.String);
        addField("DelaySystemFrom2", TTypeField.String);
        addField("DelaySystemTo2", TTypeField.String);
        addField("DelaySystemDiscount2", TTypeField.String);
        addField("DelaySystemFrom3", TTypeField.String);
        addField("DelaySystemTo3", TTypeField.String);
        addField("DelaySystemDiscount3", TTypeField.String);
        addField("DelaySystemFrom4", TTypeField.String);
        addField("DelaySystemTo4", TTypeField.String);
        addField("DelaySystemDiscount4", TTypeField.String);
        addField("DelaySystemFrom5", TTypeField.String);
        addField("DelaySystemTo5", TTypeField.String);
        addField("DelaySystemDiscount5", TTypeField.String);
        addField("CashAllowance", TTypeField.String);
        addField("MoreThan", TTypeField.String);
        addField("NumberMonths", TTypeField.String);
        addField("Ratio1", TTypeField.String);
        addField("Ratio2", TTypeField.String);
        addField("Condition1", TTypeField.String);
        addField("Condition2", TTypeField.String);
        addField("Qty1", TTypeField.String);
        addField("Qty2", TTypeField.String);
        addField("Meets1", TTypeField.String);
        addField("Meets2", TTypeField.String);
        addField("TransportationAllowance", TTypeField.String);

    }

    @Override
    public void clearRow(boolean loading) {
        // The base reset runs first, and then this class overwrites its own widgets with their
        // defaults.
        super.clearRow(loading);
        try {
            editSalary.setText("");
            editHoursDay.setText("");
            editHoursMonth.setText("");
            editUnityProductivityEquivalent.setText("");
            // New rows start and end at the current time, not at a fixed hour.
            editStartTime.timeNow();
            editEndTime.timeNow();

            // Defaults pick the first option of every pair: personnel system, work hours,
            // overtime, the hour variant, delay system with the delayed-record mode, the hourly
            // additional system, holidays within the year, upgrades, incentives and the monthly
            // cycle.
            radioPersonnelSystem.setChecked(true);
            radioProducersSystem.setChecked(false);
            radioWorkHoursSystem.setChecked(true);
            radioWorkWithoutHoursSystem.setChecked(false);

            checkSaturday.setChecked(true);
            checkSunday.setChecked(true);
            checkMonday.setChecked(false);
            checkTuesday.setChecked(false);
            checkWednesday.setChecked(false);
            checkThursday.setChecked(false);
            checkFriday.setChecked(false);

            radioOvertimeHoursSystem.setChecked(true);
            radioWorkingHoursWithoutOvertimeSystem.setChecked(false);
            radioSystemHour.setChecked(true);
            radioSystemFlour.setChecked(false);
            radioWorkDelaySystem.setChecked(true);
            radioWorkWithoutDelaySystem.setChecked(false);
            radioRecordSystemDelayed.setChecked(true);
            radioNormalDelaySystem.setChecked(false);
            radioUseAdditionalSystemTime.setChecked(true);
            radioUseAdditionalSystemDay.setChecked(false);
            radioUseAdditionalSystemMonth.setChecked(false);
            radioWorkingHolidaySystem.setChecked(true);
            radioWorkingWithoutHolidaySystem.setChecked(false);
            radioInYear.setChecked(true);
            radioSpreadMonths.setChecked(false);
            radioWorkUpgradeSystem.setChecked(true);
            radioWorkWithoutUpgradingSystem.setChecked(false);
            radioWorkIncentivesSystem.setChecked(true);
            radioWorkWithoutIncentiveSystem.setChecked(false);
            radioMonthly.setChecked(true);
            radioWorkingDays.setChecked(false);

            // Both checkboxes default to cleared, so a new row has no cash allowance and no
            // 24-hour system.
            checkCashAllowance.setChecked(false);
            checkSystem24Hours.setChecked(false);

            editDayOfficialWorking.setText("");
            editDayHoliday.setText("");

            editDelaySystemFrom1.setText("");
            editDelaySystemTo1.setText("");
            editDelaySystemDiscount1.setText("");
            editDelaySystemFrom2.setText("");
            editDelaySystemTo2.setText("");
            editDelaySystemDiscount2.setText("");
            editDelaySystemFrom3.setText("");
            editDelaySystemTo3.setText("");
            editDelaySystemDiscount3.setText("");
            editDelaySystemFrom4.setText("");
            editDelaySystemTo4.setText("");
            editDelaySystemDiscount4.setText("");
            editDelaySystemFrom5.setText("");
            editDelaySystemTo5.setText("");
            editDelaySystemDiscount5.setText("");

            editCashAllowance.setText("");
            editMoreThan.setText("");
            editNumberMonths.setText("");
            editRatio1.setText("");
            editRatio2.setText("");
            editCondition1.setText("");
            editCondition2.setText("");
            editQty1.setText("");
            editQty2.setText("");
            editMeets1.setText("");
            editMeets2.setText("");

            editTransportationAllowance.setText("");

            // Runs after all the setChecked calls, because those do not fire the click listeners;
            // without it the sections shown would not match these defaults.
            changeAll();

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
        try {

            editSalary.setText(cursor.getStr("Salary"));
            editHoursDay.setText(cursor.getStr("HoursDay"));
            editHoursMonth.setText(cursor.getStr("HoursMonth"));
            editUnityProductivityEquivalent.setText(cursor.getStr("UnityProductivityEquivalent"));
            // Times come back through getDateTime and are placed with setDate on each TimeEdit.
            editStartTime.setDate(cursor.getDateTime("StartTime"));
            editEndTime.setDate(cursor.getDateTime("EndTime"));

            // Each pair is checked against both 1 and 0, so a stored value outside those two, for
            // example 5, leaves both radios of the pair unchecked, and changeAll then hides that
            // pair's section.
            radioPersonnelSystem.setChecked(cursor.getInt("IsPersonnelSystem") == 1);
            radioProducersSystem.setChecked(cursor.getInt("IsPersonnelSystem") == 0);
            radioWorkHoursSystem.setChecked(cursor.getInt("IsWorkHoursSystem") == 1);
            radioWorkWithoutHoursSystem.setChecked(cursor.getInt("IsWorkHoursSystem") == 0);

            checkSaturday.setChecked(cursor.getInt("IsSaturday") == 1);
            checkSunday.setChecked(cursor.getInt("IsSunday") == 1);
            checkMonday.setChecked(cursor.getInt("IsMonday") == 1);
            checkTuesday.setChecked(cursor.getInt("IsTuesday") == 1);
            checkWednesday.setChecked(cursor.getInt("IsWednesday") == 1);
            checkThursday.setChecked(cursor.getInt("IsThursday") == 1);
            checkFriday.setChecked(cursor.getInt("IsFriday") == 1);

            radioOvertimeHoursSystem.setChecked(cursor.getInt("IsOvertimeHoursSystem") == 1);
            radioWorkingHoursWithoutOvertimeSystem.setChecked(cursor.getInt("IsOvertimeHoursSystem") == 0);
            radioSystemHour.setChecked(cursor.getInt("IsSystemHour") == 1);
            radioSystemFlour.setChecked(cursor.getInt("IsSystemHour") == 0);
            radioWorkDelaySystem.setChecked(cursor.getInt("IsWorkDelaySystem") == 1);
            radioWorkWithoutDelaySystem.setChecked(cursor.getInt("IsWorkDelaySystem") == 0);
            radioRecordSystemDelayed.setChecked(cursor.getInt("IsRecordSystemDelayed") == 1);
            radioNormalDelaySystem.setChecked(cursor.getInt("IsRecordSystemDelayed") == 0);
            // Decodes the three-way column: 0 checks the hourly radio, 1 the daily one and 2 the
            // monthly one; for example, a stored 1 checks only radioUseAdditionalSystemDay.
            radioUseAdditionalSystemTime.setChecked(cursor.getInt("UseAdditionalSystem") == 0);
            radioUseAdditionalSystemDay.setChecked(cursor.getInt("UseAdditionalSystem") == 1);
            radioUseAdditionalSystemMonth.setChecked(cursor.getInt("UseAdditionalSystem") == 2);
            radioWorkingHolidaySystem.setChecked(cursor.getInt("IsWorkingHolidaySystem") == 1);
            radioWorkingWithoutHolidaySystem.setChecked(cursor.getInt("IsWorkingHolidaySystem") == 0);
            radioInYear.setChecked(cursor.getInt("IsInYear") == 1);
            radioSpreadMonths.setChecked(cursor.getInt("IsInYear") == 0);
            radioWorkUpgradeSystem.setChecked(cursor.getInt("IsWorkUpgradeSystem") == 1);
            radioWorkWithoutUpgradingSystem.setChecked(cursor.getInt("IsWorkUpgradeSystem") == 0);
            radioWorkIncentivesSystem.setChecked(cursor.getInt("IsWorkIncentivesSystem") == 1);
            radioWorkWithoutIncentiveSystem.setChecked(cursor.getInt("IsWorkIncentivesSystem") == 0);
            radioMonthly.setChecked(cursor.getInt("IsMonthly") == 1);
            radioWorkingDays.setChecked(cursor.getInt("IsMonthly") == 0);

            // These two flags are read with getBool rather than by comparing getInt to 1.
            checkCashAllowance.setChecked(cursor.getBool("IsCashAllowance"));
            checkSystem24Hours.setChecked(cursor.getBool("IsSystem24Hours"));

            editDayOfficialWorking.setText(cursor.getStr("DayOfficialWorking"));
            editDayHoliday.setText(cursor.getStr("DayHoliday"));

            editDelaySystemFrom1.setText(cursor.getStr("DelaySystemFrom1"));
            editDelaySystemTo1.setText(cursor.getStr("DelaySystemTo1"));
            editDelaySystemDiscount1.setText(cursor.getStr("DelaySystemDiscount1"));
            editDelaySystemFrom2.setText(cursor.getStr("DelaySystemFrom2"));
            editDelaySystemTo2.setText(cursor.getStr("DelaySystemTo2"));
            editDelaySystemDiscount2.setText(cursor.getStr("DelaySystemDiscount2"));
            editDelaySystemFrom3.setText(cursor.getStr("DelaySystemFrom3"));
            editDelaySystemTo3.setText(cursor.getStr("DelaySystemTo3"));
            editDelaySystemDiscount3.setText(cursor.getStr("DelaySystemDiscount3"));
            editDelaySystemFrom4.setText(cursor.getStr("DelaySystemFrom4"));
            editDelaySystemTo4.setText(cursor.getStr("DelaySystemTo4"));
            editDelaySystemDiscount4.setText(cursor.getStr("DelaySystemDiscount4"));
            editDelaySystemFrom5.setText(cursor.getStr("DelaySystemFrom5"));
            editDelaySystemTo5.setText(cursor.getStr("DelaySystemTo5"));
            editDelaySystemDiscount5.setText(cursor.getStr("DelaySystemDiscount5"));

            editCashAllowance.setText(cursor.getStr("CashAllowance"));
            editMoreThan.setText(cursor.getStr("MoreThan"));
            editNumberMonths.setText(cursor.getStr("NumberMonths"));
            editRatio1.setText(cursor.getStr("Ratio1"));
            editRatio2.setText(cursor.getStr("Ratio2"));
            editCondition1.setText(cursor.getStr("Condition1"));
            editCondition2.setText(cursor.getStr("Condition2"));
            editQty1.setText(cursor.getStr("Qty1"));
            editQty2.setText(cursor.getStr("Qty2"));
            editMeets1.setText(cursor.getStr("Meets1"));
            editMeets2.setText(cursor.getStr("Meets2"));

            editTransportationAllowance.setText(cursor.getStr("TransportationAllowance"));

            // Updates section visibility from the radios just loaded; without it a record loaded
            // after a different one would keep the previous record's sections.
            changeAll();

        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement stmt, int i) {
        // Moves to the first free slot before binding, because the i passed in is treated as the
        // last slot already used.
        i++;
        try {
            stmt.bindDouble(i, editSalary.getDouble());
            i++;
            stmt.bindDouble(i, editHoursDay.getDouble());
            i++;
            stmt.bindDouble(i, editHoursMonth.getDouble());
            i++;
            stmt.bindDouble(i, editUnityProductivityEquivalent.getDouble());
            i++;
            // Passes the start time to Global.addMes before binding it; that call has no effect on
            // the statement.
            Global.addMes(editStartTime.getDateTime());
            stmt.bindDateTime(i, editStartTime.getDateTime());
            i++;
            stmt.bindDateTime(i, editEndTime.getDateTime());
            i++;
            // Only the positive radio of each pair is bound, as a boolean; getRecordFiled derives
            // the other radio as its negation.
            stmt.bindBool(i, radioPersonnelSystem.isChecked());
            i++;
            stmt.bindBool(i, radioWorkHoursSystem.isChecked());
            i++;
            stmt.bindBool(i, checkSaturday.isChecked());
            i++;
            stmt.bindBool(i, checkSunday.isChecked());
            i++;
            stmt.bindBool(i, checkMonday.isChecked());
            i++;
            stmt.bindBool(i, checkTuesday.isChecked());
            i++;
            stmt.bindBool(i, checkWednesday.isChecked());
            i++;
            stmt.bindBool(i, checkThursday.isChecked());
            i++;
            stmt.bindBool(i, checkFriday.isChecked());
            i++;
            stmt.bindBool(i, radioOvertimeHoursSystem.isChecked());
            i++;
            stmt.bindBool(i, radioSystemHour.isChecked());
            i++;
            stmt.bindBool(i, radioWorkDelaySystem.isChecked());
            i++;
            stmt.bindBool(i, radioRecordSystemDelayed.isChecked());
            i++;
            // Encodes the three-way choice as 0, 1 or 2, matching getRecordFiled; if neither the
            // hourly nor the daily radio is checked, 2 is written, so a form with no option of
            // this group checked saves as monthly.
            if (radioUseAdditionalSystemTime.isChecked()) stmt.bindInt(i, 0);
            else if (radioUseAdditionalSystemDay.isChecked()) stmt.bindInt(i, 1);
            else stmt.bindInt(i, 2);
            i++;
            stmt.bindBool(i, radioWorkingHolidaySystem.isChecked());
            i++;
            stmt.bindBool(i, radioInYear.isChecked());
            i++;
            stmt.bindBool(i, radioWorkUpgradeSystem.isChecked());
            i++;
            stmt.bindBool(i, radioWorkIncentivesSystem.isChecked());
            i++;
            stmt.bindBool(i, radioMonthly.isChecked());
            i++;
            stmt.bindBool(i, checkCashAllowance.isChecked());
            i++;
            stmt.bindBool(i, checkSystem24Hours.isChecked());
            i++;
            // From here on every edit is bound through getDouble, including the columns declared
            // as String.
            stmt.bindDouble(i, editDayOfficialWorking.getDouble());
            i++;
            stmt.bindDouble(i, editDayHoliday.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemFrom1.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemTo1.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemDiscount1.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemFrom2.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemTo2.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemDiscount2.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemFrom3.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemTo3.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemDiscount3.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemFrom4.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemTo4.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemDiscount4.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemFrom5.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemTo5.getDouble());
            i++;
            stmt.bindDouble(i, editDelaySystemDiscount5.getDouble());
            i++;
            stmt.bindDouble(i, editCashAllowance.getDouble());
            i++;
            stmt.bindDouble(i, editMoreThan.getDouble());
            i++;
            stmt.bindDouble(i, editNumberMonths.getDouble());
            i++;
            stmt.bindDouble(i, editRatio1.getDouble());
            i++;
            stmt.bindDouble(i, editRatio2.getDouble());
            i++;
            stmt.bindDouble(i, editCondition1.getDouble());
            i++;
            stmt.bindDouble(i, editCondition2.getDouble());
            i++;
            stmt.bindDouble(i, editQty1.getDouble());
            i++;
            stmt.bindDouble(i, editQty2.getDouble());
            i++;
            stmt.bindDouble(i, editMeets1.getDouble());
            i++;
            stmt.bindDouble(i, editMeets2.getDouble());
            i++;
            stmt.bindDouble(i, editTransportationAllowance.getDouble());
        } catch (Exception e) {
            Global.addError("186", e);
        }

        return i;
    }

    /**
     * Builds four tabs in a fixed order, general, official working, additional system with delays,
     * and holidays with incentives, each titled with a localized string and showing the layout
     * view with the matching id.
     */
    private void setTab() {
        try {
            TabHost tab_host = (TabHost) findViewById(R.id.tab_host);
            // setup must run before any addTab on a TabHost found in a layout, otherwise adding
            // tabs throws.
            tab_host.setup();

            TabHost.TabSpec tab1 = tab_host.newTabSpec("tabGeneral");
            tab1.setIndicator(Global.lang.getLang(R.string.general));
            tab1.setContent(R.id.tabGeneral);
            tab_host.addTab(tab1);

            TabHost.TabSpec tab2 = tab_host.newTabSpec("tabWorking");
            tab2.setIndicator(Global.lang.getLang(R.string.official_working_system));
            tab2.setContent(R.id.tabWorking);
            tab_host.addTab(tab2);

            TabHost.TabSpec tab3 = tab_host.newTabSpec("tabDelays");
            tab3.setIndicator(Global.lang.getLang(R.string.additional_system_delays));
            tab3.setContent(R.id.tabDelays);
            tab_host.addTab(tab3);

            TabHost.TabSpec tab4 = tab_host.newTabSpec("tabHolidays");
            tab4.setIndicator(Global.lang.getLang(R.string.holidays_incentives_system));
            tab4.setContent(R.id.tabHolidays);
            tab_host.addTab(tab4);
        } catch (Exception e) {
            // A failure here is logged under "332" and leaves whatever tabs were already added in
            // place.
            Global.addError("332", e);
        }
    }

}
