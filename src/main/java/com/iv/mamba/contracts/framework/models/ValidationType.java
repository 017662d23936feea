package com.iv.mamba.contracts.framework.models;

/*
eq - Equals
ex - Exists
gt - Greater Than
lt - Less than
ge - Greater or Equal
le - Less or Equal
 */

public enum ValidationType {

    eq,
    ex,
    gt,
    lt,
    ge,
    le;

}
