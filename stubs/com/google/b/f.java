// Stand-in for Gson under the shrunk name the WeChat callback screen imports (com.google.b.f):
// a() turns an object into JSON, through the real Gson.
package com.google.b;

import com.google.gson.Gson;

public class f {
    public String a(Object src) {
        return new Gson().toJson(src);
    }
}
