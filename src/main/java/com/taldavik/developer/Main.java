/*
 * Empty subclass of ManagerActivity rather than MainApp; adds no members.
 */
package com.taldavik.developer;

import com.taldavik.accapp.ManagerActivity;

public class Main extends ManagerActivity {
}
