/*
 * Plain data holders with public fields and almost no logic, filled by the screens and adapters
 * that read them. MaterialItems carries the only behaviour: it works out a line's tax and checks
 * the line against the stock read with it, using its own price, qty, fact and warehouse fields,
 * with the stock warning gated by ArbDbSetting.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;

/**
 * Plain record types shared by the adapters, bills, vouchers and reports. Text fields start empty
 * and GUID fields start as the all-zero GUID, so a record can be bound before every field is set.
 */
public class ArbDbClass {
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    // One line of a bill, order or POS screen; qty and price are in the chosen unit, and fact
    // turns that unit into the base unit.
    public static class MaterialItems {
        public int number = 0;
        public String guid = zeroGUID;
        public String matGUID = zeroGUID;
        public String matName = "";
        public String barcode = "";
        public double price = 0;
        public double qty = 0;
        /**
         * Defaults to 1, so a line in the base unit needs no factor: qty * fact is then just qty.
         */
        public double fact = 1;
        public int unityID = 0;
        public String unityName = "";
        public String notes = "";
        public int printer = 0;
        public int numberOrder = 0;
        public String taxName = "";
        public double taxPrice = 0;
        public int taxType = 0;
        public double vat = 0;
        // Stock of the material in the base unit when the line was read.
        public double warehouse = 0;
        /**
         * Flags for callers; nothing in this class reads them.
         */
        public boolean isNew = false;
        public boolean isModify = false;

        // The tax of the line total, or none when tax is not enabled for the document.
        public void udateVAT(boolean isEnableTax) {
            // The tax is worked on the line total price * qty in the chosen unit; for price 5 and
            // qty 3, getTax1 gets 15 together with the line's own taxPrice and taxType.
            if (isEnableTax)
                vat = ArbDbGlobal.getTax1(price * qty, taxPrice, taxType);
            else
                vat = 0;
        }

        // True while the stock covers this line.
        public boolean isCheckBalance() {
            // Compares in base units: stock 10 and qty 2 of a unit with fact 6 takes 12, leaving
            // -2, so the result is false; exactly zero left still counts as covered.
            return warehouse - qty * fact >= 0;
        }

        // Warns, when warnings are on, that the line takes the stock below zero.
        public boolean checkBalance() {
            boolean isCheck = isCheckBalance();
            // The result is returned whether or not the message is shown, so callers can still
            // block the line when warnings are off.
            if (!isCheck && ArbDbSetting.isMatWarehouseWarning)
                ArbDbGlobal.showMes(ArbDbGlobal.getLang(R.string.mes_amount_material_warehouses_negative) + " \"" + matName + "\"");
            return isCheck;
        }
    }

    // One line written to BillItems by code (no screen behind it).
    public static class BillItems {
        public String matGUID = zeroGUID;
        public double price = 0;
        public double qty = 0;
        public double fact = 1;
        public double vat = 0;
        public int unity = 0;
        public String notes = "";
        public int printer = 0;
    }

    // One row of a search list or box grid.
    public static class ArRow {
        public int number = 0;
        public String code = "";
        public String name = "";
        public String guid = zeroGUID;
        public String hold = "";
        public String notes = "";
        public String price = "";
        public String date = "";
        public String time = "";
        public String addition1 = "";
        public String addition2 = "";
        public int color = -1;
        /**
         * Stays null until a caller sets a picture.
         */
        public Bitmap bmp = null;

        /**
         * Sets only these four fields, so a reused row keeps its old notes, price, date and other
         * values.
         */
        public void setRow(int number, String code, String name, String guid) {
            this.number = number;
            this.code = code;
            this.name = name;
            this.guid = guid;
        }
    }

    // One line of an entry (voucher).
    public static class BondItems {
        public String accGUID = zeroGUID;
        public String contraGUID = zeroGUID;
        public double debit = 0;
        public double credit = 0;
        public String notes = "";
    }

    // Balances of one user, as the admin screen lists them.
    public static class AdminUsers {
        public String guid = zeroGUID;
        public String name = "";
        public double box = 0;
        public double bank = 0;
        public double boxPOS = 0;
        public double bankPOS = 0;
        public double futuresPOS = 0;
        public double bondPOS = 0;
        public double paymentPOS = 0;
    }

    // One order on the orders screen.
    public static class OrderRow {
        public String guid = zeroGUID;
        public int numberDay = 0;
        public String date = "";
        public String time = "";
        public String table = "";
        public String notes = "";
        public boolean isNew = false;
    }

    // One account of the accounts tree, in tree order.
    public static class AccTree {
        public String guid = zeroGUID;
        public String code = "";
        public String name = "";
        public String latin = "";
        public int levelParent = 0;
        public boolean isParent = false;
    }

    // One tax total of a printed bill.
    public static class TaxField {
        public String guid = zeroGUID;
        public String name = "";
        public double ratio = 0;
        public double price = 0;
        public double vat = 0;
    }

    // Licence state; everything off is demo mode.
    public static class BuyApp {
        public boolean isFull = false;
        public boolean isSubscription = false;
        public int day = 0;
    }

    // The parts of a scale (weight) barcode.
    public static class BarcodeBalance {
        public String code = "";
        public double qty = 0;
        public double price = 0;
    }
}
