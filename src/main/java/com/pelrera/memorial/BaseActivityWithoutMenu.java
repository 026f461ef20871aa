package com.pelrera.memorial;

/**
 * Base of the screens that show a back arrow instead of the drawer; everything else is BaseActivity's.
 */
public class BaseActivityWithoutMenu extends BaseActivity {
}
