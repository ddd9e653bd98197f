-- The samples database: its schema, then the rows a fresh start shows. Links, captions and data
-- frames are stored percent-encoded (UTF-8); bodies and full-code links are HTML.
create table language (id integer primary key, name text not null, discussion_link text);
create table topic (id integer primary key, language_id integer not null references language (id),
    name text not null, need_pay integer not null default 0);
create table sample (id integer primary key, topic_id integer not null references topic (id),
    body text not null, full_code_link text not null default '', discussion_link text, image_link text,
    image_caption text, playground text, data_frame text);
create table color (red integer, green integer, blue integer, red_dark integer, green_dark integer,
    blue_dark integer);

insert into language values (2, 'Java', 'https%3A%2F%2Fexample.com%2Fdiscuss%2Fjava');

insert into topic values (1, 2, 'Hello, world', 0);
insert into topic values (2, 2, 'Loops', 0);
insert into topic values (3, 2, 'Collections', 1);
insert into topic values (4, 2, 'Modules', 0);

insert into sample (id, topic_id, body, data_frame) values (1, 1,
    '<p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName"><span style="color: #0000FF">public class</span> Hello {</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">    <span style="color: #0000FF">public static void</span> main(String[] args) {</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">        <span style="color: #008000">// prints one line</span></p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">        System.out.println("Hello, world!");</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">    }</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">}</p>',
    'Hello%2C%20world%21');
insert into sample (id, topic_id, body, full_code_link, playground, data_frame) values (2, 2,
    '<p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName"><span style="color: #0000FF">long</span> total = 0;</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName"><span style="color: #0000FF">for</span> (<span style="color: #0000FF">int</span> n = 1; n &lt;= 1000; n++) total += n;</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">System.out.println(total);</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">System.out.println(Math.sqrt(total));</p>',
    '<a href="https://example.com/code/total.java">Full code</a>',
    'https%3A%2F%2Fexample.com%2Fplayground%2Ftotal',
    '%3Ctable%20border%3D1%3E%3Ctr%3E%3Ctd%3Etotal%3C%2Ftd%3E%3Ctd%3E500500%3C%2Ftd%3E%3C%2Ftr%3E%3Ctr%3E%3Ctd%3EMath.sqrt%28total%29%3C%2Ftd%3E%3Ctd%3E707.4602462329597%3C%2Ftd%3E%3C%2Ftr%3E%3C%2Ftable%3E');
insert into sample (id, topic_id, body, data_frame) values (3, 3,
    '<p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">List&lt;String&gt; names = <span style="color: #0000FF">new</span> ArrayList&lt;&gt;();</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">names.add("Ann");</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">names.add("Bob");</p><p style="margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName">System.out.println(names);</p>',
    '%5BAnn%2C%20Bob%5D');
insert into sample (id, topic_id, body) values (4, 4, '');

insert into color values (0, 0, 0, 220, 220, 220);
insert into color values (0, 0, 255, 86, 156, 214);
insert into color values (0, 128, 0, 106, 153, 85);
