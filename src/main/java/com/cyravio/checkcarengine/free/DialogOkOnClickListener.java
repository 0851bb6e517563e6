package com.cyravio.checkcarengine.free;

// closes its dialog
public class DialogOkOnClickListener extends OkOnClickListener {
}
