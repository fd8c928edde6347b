package com.oblalor.jianzhi.domain;

/**
 * An entry of Job.interview_addr_list; the app reads none of its keys.
 */
public class InterviewAddr {
}
