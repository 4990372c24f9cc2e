package cc.leme.jf.common.base;

// SKELETON
public class BaseNfcActivity extends BaseNotListviewActivity {}
