package com.cyravio.checkcarengine.free;

// closes its dialog
public class BuyLaterOnClickListener extends OkOnClickListener {
}
