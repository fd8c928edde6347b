package com.oblalor.jianzhi.domain;

/**
 * An entry of Job.post_addr_list; the app reads none of its keys (the detail page takes the
 * addresses from the H5 page).
 */
public class JobAddr {
}
